/*
 * Describes which assets a native impression asks for: a version string and a list of AssetsBean
 * entries, each with an id, a required flag and img, title and data members. It shares its name
 * with the response package's NativeBean, which AdItem imports; this one is built for requests.
 */
package com.zero.tan.data.remote.bean.request;

import java.util.List;

/**
 * Native object of a requested impression.
 */
public class NativeBean {
    private String ver;
    private List<AssetsBean> assets;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public List<AssetsBean> getAssets() {
        return assets;
    }

    public void setAssets(List<AssetsBean> assets) {
        this.assets = assets;
    }

    public static class AssetsBean {
        private int id;
        /**
         * An int rather than a boolean, so the JSON carries a number.
         */
        private int required;
        private ImgBean img;
        private TitleBean title;
        private DataBean data;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRequired() {
            return required;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public ImgBean getImg() {
            return img;
        }

        public void setImg(ImgBean img) {
            this.img = img;
        }

        public TitleBean getTitle() {
            return title;
        }

        public void setTitle(TitleBean title) {
            this.title = title;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * ImgBean and DataBean here are nested request types that hold only a type code. They are
         * unrelated to the response package's ImgBean and DataBean.
         */
        public static class ImgBean {
            private int type;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

        }

        /**
         * Has no fields, so a title asset is sent with an empty title object.
         */
        public static class TitleBean {

        }

        public static class DataBean {
            private int type;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

        }
    }
}
