package com.galvimex.sportfive.model.stream;

/**
 * An Instagram post (legacy API) of the home stream.
 */
public class InstagramItemModel extends BaseSocialItemModel {
}
