package com.galvimex.sportfive.model.stream;

/**
 * A tweet of the home stream.
 */
public class TwitterItemModel extends BaseSocialItemModel {
}
