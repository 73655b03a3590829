// Stand-in for ShareSDK's Platform (cn.sharesdk, a Chinese sign-in/share SDK that is not served and
// can't be had here): one share target, named by its NAME, and the parameters of one share to it. Only
// the members the old ShareSDKUtil calls.
package cn.sharesdk.framework;

public abstract class Platform {

    private final String name;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String titleUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getTitleUrl() {
            return titleUrl;
        }
    }
}
