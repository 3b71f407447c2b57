/*
 * One selectable image: full and thumbnail paths, an id and a selected flag; Serializable.
 */
package com.talvanex.choosepic;

import java.io.Serializable;

/**
 * 封装的图片
 */
public class ImageItem implements Serializable {

    public String imagePath;
    public String thumbnailPath;
    public String imageId;
    public boolean isSelected = false;
}
