package com.galvimex.andsportfive.share;

/**
 * What is being shared: a photo (its image URLs go with the text) or plain content.
 */
public enum TypeSharing {
    PHOTO,
    CONTENT
}
