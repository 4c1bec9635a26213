package com.applovin.mediation.adapters.amazon;

public final class R {
  private R() {
  }

  public static final class color {
    public static final int applovin_sdk_adBadgeTextColor = 2131034141;

    public static final int applovin_sdk_adControlbutton_brightBlueColor = 2131034142;

    public static final int applovin_sdk_brand_color = 2131034143;

    public static final int applovin_sdk_brand_color_dark = 2131034144;

    public static final int applovin_sdk_checkmarkColor = 2131034145;

    public static final int applovin_sdk_colorEdgeEffect = 2131034146;

    public static final int applovin_sdk_ctaButtonColor = 2131034147;

    public static final int applovin_sdk_ctaButtonPressedColor = 2131034148;

    public static final int applovin_sdk_disclosureButtonColor = 2131034149;

    public static final int applovin_sdk_greenColor = 2131034150;

    public static final int applovin_sdk_listViewBackground = 2131034151;

    public static final int applovin_sdk_listViewSectionTextColor = 2131034152;

    public static final int applovin_sdk_textColorPrimary = 2131034153;

    public static final int applovin_sdk_xmarkColor = 2131034154;

    private color() {
    }
  }

  public static final class dimen {
    public static final int applovin_sdk_actionBarHeight = 2131099729;

    public static final int applovin_sdk_adControlButton_height = 2131099730;

    public static final int applovin_sdk_adControlButton_width = 2131099731;

    public static final int applovin_sdk_mediationDebuggerDetailListItemTextSize = 2131099732;

    public static final int applovin_sdk_mediationDebuggerSectionHeight = 2131099733;

    public static final int applovin_sdk_mediationDebuggerSectionTextSize = 2131099734;

    public static final int applovin_sdk_mrec_height = 2131099735;

    public static final int applovin_sdk_mrec_width = 2131099736;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int applovin_ic_disclosure_arrow = 2131165275;

    public static final int applovin_ic_share = 2131165304;

    public static final int applovin_ic_white_small = 2131165305;

    public static final int applovin_ic_x_mark = 2131165306;

    public static final int mute_to_unmute = 2131165449;

    public static final int rounded_button = 2131165462;

    public static final int rounded_text_view_border = 2131165463;

    public static final int unmute_to_mute = 2131165587;

    private drawable() {
    }
  }

  public static final class id {
    public static final int action_share = 2131230776;

    public static final int ad_controls_view = 2131230781;

    public static final int banner_ad_view_container = 2131230792;

    public static final int banner_control_button = 2131230793;

    public static final int banner_control_view = 2131230794;

    public static final int banner_label = 2131230795;

    public static final int detailImageView = 2131230843;

    public static final int imageView = 2131230886;

    public static final int inner_parent_layout = 2131230890;

    public static final int interstitial_control_button = 2131230899;

    public static final int interstitial_control_view = 2131230900;

    public static final int listView = 2131230909;

    public static final int mrec_ad_view_container = 2131230974;

    public static final int mrec_control_button = 2131230975;

    public static final int mrec_control_view = 2131230976;

    public static final int native_ad_content_linear_layout = 2131230978;

    public static final int native_body_text_view = 2131230979;

    public static final int native_cta_button = 2131230980;

    public static final int native_icon_and_text_layout = 2131230981;

    public static final int native_icon_image_view = 2131230982;

    public static final int native_icon_view = 2131230983;

    public static final int native_leader_icon_and_text_layout = 2131230984;

    public static final int native_media_content_view = 2131230985;

    public static final int native_title_text_view = 2131230986;

    public static final int options_view = 2131230997;

    public static final int rewarded_control_button = 2131231010;

    public static final int rewarded_control_view = 2131231011;

    public static final int rewarded_interstitial_control_button = 2131231012;

    public static final int rewarded_interstitial_control_view = 2131231013;

    private id() {
    }
  }

  public static final class layout {
    public static final int list_item_detail = 2131427370;

    public static final int list_item_right_detail = 2131427371;

    public static final int list_section = 2131427372;

    public static final int max_native_ad_banner_icon_and_text_layout = 2131427376;

    public static final int max_native_ad_banner_view = 2131427377;

    public static final int max_native_ad_leader_view = 2131427378;

    public static final int max_native_ad_media_banner_view = 2131427379;

    public static final int max_native_ad_mrec_view = 2131427380;

    public static final int max_native_ad_vertical_banner_view = 2131427381;

    public static final int max_native_ad_vertical_leader_view = 2131427382;

    public static final int max_native_ad_vertical_media_banner_view = 2131427383;

    public static final int mediation_debugger_multi_ad_activity = 2131427401;

    private layout() {
    }
  }

  public static final class menu {
    public static final int mediation_debugger_activity_menu = 2131492864;

    private menu() {
    }
  }

  public static final class string {
    public static final int applovin_list_item_image_description = 2131623966;

    private string() {
    }
  }

  public static final class style {
    public static final int LargeIconView = 2131689641;

    public static final int SmallIconView = 2131689684;

    public static final int com_applovin_mediation_MaxDebuggerActivity_ActionBar = 2131689857;

    public static final int com_applovin_mediation_MaxDebuggerActivity_ActionBar_Live = 2131689858;

    public static final int com_applovin_mediation_MaxDebuggerActivity_ActionBar_TitleTextStyle = 2131689859;

    public static final int com_applovin_mediation_MaxDebuggerActivity_Theme = 2131689860;

    public static final int com_applovin_mediation_MaxDebuggerActivity_Theme_Live = 2131689861;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_AdBadgeTextView = 2131689862;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_AutoScrollingTextView = 2131689863;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_CTAButton = 2131689864;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_LargeAdBadgeTextView = 2131689865;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_LargeScrollingBodyTextView = 2131689866;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_LargeScrollingTitleTextView = 2131689867;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_LargeVerticalBodyTextSize = 2131689868;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_LargeVerticalTitleTextSize = 2131689869;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_ScrollingTitleTextView = 2131689870;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_SmallAdBadgeTextView = 2131689871;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_SmallScrollingBodyTextView = 2131689872;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_SmallScrollingTitleTextView = 2131689873;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_SmallVerticalBodyTextSize = 2131689874;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_SmallVerticalTitleTextSize = 2131689875;

    public static final int com_applovin_mediation_nativeAds_MaxNativeAdView_TitleTextStyle = 2131689876;

    private style() {
    }
  }
}
