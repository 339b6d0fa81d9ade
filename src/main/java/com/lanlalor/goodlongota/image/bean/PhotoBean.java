/*
 * Holds one gallery image's path and whether it is selected; a new instance has a null path and is
 * unselected.
 */
package com.lanlalor.goodlongota.image.bean;

/**
 * 相册中的一张图片：路径 + 是否选中
 */
public class PhotoBean {
    private String imgPath;
    private boolean isSelect;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
