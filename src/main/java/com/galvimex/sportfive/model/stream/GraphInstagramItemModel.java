package com.galvimex.sportfive.model.stream;

/**
 * An Instagram post (Graph API) of the home stream.
 */
public class GraphInstagramItemModel extends BaseSocialItemModel {
}
