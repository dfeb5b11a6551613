/*
 * Mutable bean that a source fills with one ad's text fields and two Image holders before passing
 * it on. Every text field is a String, rating, price and downloads included, so values pass
 * through without parsing. The field initialisers and the image and icon setters together keep
 * both Image references non-null from construction onward, because the setters swap null for a
 * fresh empty Image.
 */
package com.zero.ta.common.bean;

import android.graphics.drawable.Drawable;

/**
 * One native ad as both sources (tan, adx) hand it to the app. sequenceId ties it back to the
 * source's own ad item; image and icon are never null (empty Image when the ad has none).
 */
public class TaNativeInfo {
    private int sequenceId;
    private String cId;
    private String pkgs;
    private String pkgVer;
    private String ver;
    private String title;
    private String description;
    private String description2;
    private String adCallToAction;
    private String ctatext;
    private String brand;
    private String display;
    private String downloads;
    private String likes;
    private String price;
    private String saleprice;
    private String rating;
    private String sponsor;
    /**
     * Initialised here so that even an object whose setters were never called returns a usable
     * Image, though its imgUrl may still be null.
     */
    private Image image = new Image();
    private Image iconImage = new Image();

    public int getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getPkgs() {
        return pkgs;
    }

    public void setPkgs(String pkgs) {
        this.pkgs = pkgs;
    }

    public String getPkgVer() {
        return pkgVer;
    }

    public void setPkgVer(String pkgVer) {
        this.pkgVer = pkgVer;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription2() {
        return description2;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public void setAdCallToAction(String adCallToAction) {
        this.adCallToAction = adCallToAction;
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

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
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

    /**
     * Returns the stored reference, not a copy, so changing the returned Image changes this ad's
     * image.
     */
    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        // Null is replaced by a new empty Image rather than stored, so a source may pass on a
        // missing image and readers still get an object.
        this.image = image == null ? new Image() : image;
    }

    public Image getIconImage() {
        return iconImage;
    }

    public void setIconImage(Image iconImage) {
        // Applies the same null rule as setImage, for the icon.
        this.iconImage = iconImage == null ? new Image() : iconImage;
    }

    @Override
    public String toString() {
        // Prints only the sequence id, title, description and the two images; the other fields are
        // left out.
        return "TaNativeInfo{sequenceId=" + sequenceId + ", title='" + title + "', description='" + description
                + "', image=" + image + ", icon=" + iconImage + '}';
    }

    /**
     * An image of the ad: its url and size, and once downloaded its drawable (cache true).
     * needPreCache marks images downloaded before the ad is reported loaded.
     */
    public static class Image {
        /**
         * Nothing here ties the flags to the drawable: setDrawable and setCache are separate
         * calls, so whoever downloads the image must set both.
         */
        private String imgUrl;
        /**
         * w and h are 0 until set.
         */
        private int w;
        private int h;
        private Drawable drawable;
        private boolean cache;
        private boolean needPreCache;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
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

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public boolean isCache() {
            return cache;
        }

        public void setCache(boolean cache) {
            this.cache = cache;
        }

        /**
         * Defaults to false; only a setNeedPreCache(true) call marks the image.
         */
        public boolean isNeedPreCache() {
            return needPreCache;
        }

        public void setNeedPreCache(boolean needPreCache) {
            this.needPreCache = needPreCache;
        }

        @Override
        public String toString() {
            // The drawable and needPreCache are left out of the text.
            return "Image{imgUrl='" + imgUrl + "', w=" + w + ", h=" + h + ", cache=" + cache + '}';
        }
    }
}
