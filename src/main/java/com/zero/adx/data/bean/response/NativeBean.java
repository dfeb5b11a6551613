/*
 * Carries the text and image assets of one native ad. Every text asset is kept as a String,
 * including numeric-looking ones such as price, rating and likes, so nothing here parses or
 * formats them. The main picture and the icon are nested ImageBean objects. Both classes implement
 * Serializable, so a NativeBean together with its images can travel through Java serialization,
 * for example as an Intent extra.
 */
package com.zero.adx.data.bean.response;

import java.io.Serializable;

/**
 * The native assets of an ad (JSON object "native"): texts, main image and icon.
 */
public class NativeBean implements Serializable {
    /**
     * Values are returned exactly as stored, and a field that is never set stays null rather than
     * becoming an empty string.
     */
    private String ver;
    private String title;
    private String desc;
    private String ctatext;
    private String brand;
    private String display;
    private String download;
    private String likes;
    private String price;
    private String saleprice;
    private String rating;
    private String sponsor;
    /**
     * Either image may be null, so callers must check before reading its url or size.
     */
    private ImageBean image;
    private ImageBean icon;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCtatext() {
        return ctatext;
    }

    public void setCtatext(String ctatext) {
        this.ctatext = ctatext;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getDownload() {
        return download;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSaleprice() {
        return saleprice;
    }

    public void setSaleprice(String saleprice) {
        this.saleprice = saleprice;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public ImageBean getImage() {
        return image;
    }

    public void setImage(ImageBean image) {
        this.image = image;
    }

    public ImageBean getIcon() {
        return icon;
    }

    public void setIcon(ImageBean icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        // Nested images are printed through ImageBean.toString, so one call shows the whole asset
        // tree.
        return "NativeBean{ver=" + ver + ", title=" + title + ", desc=" + desc + ", ctatext=" + ctatext + ", brand=" + brand + ", display=" + display + ", download=" + download + ", likes=" + likes + ", price=" + price + ", saleprice=" + saleprice + ", rating=" + rating + ", sponsor=" + sponsor + ", image=" + image + ", icon=" + icon + "}";
    }

    /**
     * An image asset: url and size.
     */
    public static class ImageBean implements Serializable {
        /**
         * ImageBean is static and Serializable on its own, so it needs no enclosing NativeBean and
         * does not break serialization of the NativeBean that holds it.
         */
        private String img;
        /**
         * w and h are plain ints, so an image whose size was never set reports 0 by 0 rather than
         * null.
         */
        private int w;
        private int h;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }

        @Override
        public String toString() {
            return "ImageBean{img=" + img + ", w=" + w + ", h=" + h + "}";
        }
    }
}
