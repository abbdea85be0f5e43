/*
 * Describes the redemption-code page's look as plain public fields, split into a title bar and a
 * content area. Each text element takes colour, text, font weight and font size from
 * TextConfigBean and adds its own background, cancel-button or placeholder settings.
 */
package com.renrovan.aics.bean;

/** The look of the redemption-code page, section by section. */
public class RedemptionCodePageBean extends BaseDataBean {
    public TitleConfig titleConfig;
    public ContentConfig contentConfig;

    public static class TextConfigBean {
        public String color;
        public String text;
        public String fontWeight;
        public String fontSize;
    }

    public static class TitleConfig extends TextConfigBean {
        public String backgroundImg;
        public String cancelImg;
        public String cancelPosition;
    }

    public static class InputBean extends TextConfigBean {
        public String bgColor;
        public String bgRadius;
        public String placeHolderColor;
        public String placeHolderText;
    }

    public static class RedeemButtonBean extends TextConfigBean {
        public String backgroundImg;
    }

    /**
     * Groups the content area: its background, the heading, the code input, the redeem button and
     * the instruction text.
     */
    public static class ContentConfig {
        public String backgroundImg;
        public TextConfigBean contentTitle;
        public InputBean inputBean;
        public RedeemButtonBean redeemButton;
        public TextConfigBean instructions;
    }
}
