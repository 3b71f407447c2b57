/*
 * Groups one folder's image list with its name; count is set separately.
 */
package com.talvanex.choosepic;

import java.util.List;

/**
 * 封装一个文件夹，里边是图片列表
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;

}
