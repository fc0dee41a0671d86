package com.galvimex.sportfive.model.stream;

/**
 * A Facebook post of the home stream.
 */
public class FacebookItemModel extends BaseSocialItemModel {
}
