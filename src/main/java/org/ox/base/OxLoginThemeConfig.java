/*
 * Holds the look-and-feel values as plain fields, with setters that store them unchecked and
 * getters that return them as they are. OxLoginActivity reads the layout, number, login button,
 * clause and privacy-size values when it builds the page. The clause-page and status-bar values
 * are read through their getters by the clause page. One instance is taken from LoginManager each
 * time the page is created, so values set before the page opens are the ones applied.
 */
package org.ox.base;

import android.graphics.drawable.Drawable;

/**
 * The look of the auth page (OxLoginActivity) and of the clause page (LoginWebDialog). Colours and
 * sizes left at 0 keep the page's own.
 */
public class OxLoginThemeConfig {
    private int authWindowModel;
    /**
     * 0 keeps the library layout umcsdk_login_auth; any other value is inflated in its place.
     */
    private int loginDialogLayoutResId;
    private int navTextColor;
    private boolean logoHidden;
    /**
     * An ARGB colour. Because 0 means unset, fully transparent black cannot be chosen here.
     */
    private int numberColor;
    /**
     * Passed to TextView.setTextSize, so it is in sp.
     */
    private int numberSize;
    private int sloganTextColor;
    private float sloganTextSize;
    /**
     * null keeps the button text from the layout.
     */
    private String loginBtnText;
    private float loginBtnTextSize;
    private int loginBtnTextColor;
    /**
     * null keeps the button background from the layout.
     */
    private Drawable loginBtnBackgroundResDrawable;
    /**
     * While null, OxLoginActivity adds no clause text at all, whatever clauses holds.
     */
    private String clauseTextFormat;
    /**
     * Starts as an empty array, so getClauses is not null unless setClauseTextFormat is handed an
     * explicit null array.
     */
    private Clause[] clauses = new Clause[0];
    /**
     * Colour of the whole clause text. clauseColor below colours only the link parts.
     */
    private int clauseBaseColor;
    private int clauseColor;
    private boolean privacyState;
    /**
     * In sp, like the other sizes; 0 keeps the layout size.
     */
    private float privacyTextSize;
    private int checkBoxButtonResId;
    private int dialogWindowBgResId;
    private boolean clausePageBackImgAlignParentLeft;
    /**
     * Defaults are opaque white for the clause page's bar and opaque black for its title text, so
     * these two apply even when never set.
     */
    private int clausePageNavColor = 0xffffffff;
    private int clausePageNavTextColor = 0xff000000;
    /**
     * -1 is the default here, not 0.
     */
    private int clausePageBackImgResId = -1;
    private Drawable clausePageBackImgResDrawable;
    /**
     * Set together with the height by setClausePageBackImgParams and stored without any unit
     * conversion.
     */
    private int clausePageBackImgParamsWidth;
    private int clausePageBackImgParamsHeight;
    /**
     * Set together with lightColor by setStatusBarColor, so the two always come from the same
     * call.
     */
    private int statusBarColor;
    private boolean lightColor;

    /**
     * A clause link: its name as shown and the page it opens.
     */
    public static class Clause {
        /**
         * OxLoginActivity places the name and url unescaped inside an HTML anchor, so any markup
         * in them becomes part of the clause HTML.
         */
        private final String name;
        private final String url;

        public Clause(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    public void setAuthWindowModel(int authWindowModel) {
        this.authWindowModel = authWindowModel;
    }

    public int getLoginDialogLayoutResId() {
        return loginDialogLayoutResId;
    }

    public void setLoginDialogLayoutResId(int loginDialogLayoutResId) {
        this.loginDialogLayoutResId = loginDialogLayoutResId;
    }

    public void setNavTextColor(int navTextColor) {
        this.navTextColor = navTextColor;
    }

    public void setLogoHidden(boolean logoHidden) {
        this.logoHidden = logoHidden;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public void setNumberColor(int numberColor) {
        this.numberColor = numberColor;
    }

    public int getNumberSize() {
        return numberSize;
    }

    public void setNumberSize(int numberSize) {
        this.numberSize = numberSize;
    }

    public void setSloganTextColor(int sloganTextColor) {
        this.sloganTextColor = sloganTextColor;
    }

    public void setSloganTextSize(float sloganTextSize) {
        this.sloganTextSize = sloganTextSize;
    }

    public String getLoginBtnText() {
        return loginBtnText;
    }

    public void setLoginBtnText(String loginBtnText) {
        this.loginBtnText = loginBtnText;
    }

    public float getLoginBtnTextSize() {
        return loginBtnTextSize;
    }

    public void setLoginBtnTextSize(float loginBtnTextSize) {
        this.loginBtnTextSize = loginBtnTextSize;
    }

    public int getLoginBtnTextColor() {
        return loginBtnTextColor;
    }

    public void setLoginBtnTextColor(int loginBtnTextColor) {
        this.loginBtnTextColor = loginBtnTextColor;
    }

    public Drawable getLoginBtnBackgroundResDrawable() {
        return loginBtnBackgroundResDrawable;
    }

    public void setLoginBtnBackgroundResDrawable(Drawable loginBtnBackgroundResDrawable) {
        this.loginBtnBackgroundResDrawable = loginBtnBackgroundResDrawable;
    }

    public String getClauseTextFormat() {
        return clauseTextFormat;
    }

    public Clause[] getClauses() {
        return clauses;
    }

    /**
     * The format holds one %s for each clause, in order; HTML such as <br> is allowed.
     */
    public void setClauseTextFormat(String clauseTextFormat, Clause... clauses) {
        // Format and clauses are stored in one call, so they stay paired. With "Read %s and %s"
        // and only one clause, String.format throws MissingFormatArgumentException;
        // OxLoginActivity catches it as a RuntimeException and reports it to onLayoutError. Extra
        // clauses beyond the %s count are silently ignored.
        this.clauseTextFormat = clauseTextFormat;
        this.clauses = clauses;
    }

    public int getClauseBaseColor() {
        return clauseBaseColor;
    }

    public int getClauseColor() {
        return clauseColor;
    }

    public void setClauseColor(int clauseBaseColor, int clauseColor) {
        // The first argument colours the plain clause text and the second the links.
        this.clauseBaseColor = clauseBaseColor;
        this.clauseColor = clauseColor;
    }

    public void setPrivacyState(boolean privacyState) {
        this.privacyState = privacyState;
    }

    public float getPrivacyTextSize() {
        return privacyTextSize;
    }

    public void setPrivacyTextSize(float privacyTextSize) {
        this.privacyTextSize = privacyTextSize;
    }

    public void setCheckBoxButtonResId(int checkBoxButtonResId) {
        this.checkBoxButtonResId = checkBoxButtonResId;
    }

    public void setDialogWindowBgResId(int dialogWindowBgResId) {
        this.dialogWindowBgResId = dialogWindowBgResId;
    }

    public boolean isClausePageBackImgAlignParentLeft() {
        return clausePageBackImgAlignParentLeft;
    }

    public void setClausePageBackImgAlignParentLeft(boolean clausePageBackImgAlignParentLeft) {
        this.clausePageBackImgAlignParentLeft = clausePageBackImgAlignParentLeft;
    }

    public int getClausePageNavColor() {
        return clausePageNavColor;
    }

    public void setClausePageNavColor(int clausePageNavColor) {
        this.clausePageNavColor = clausePageNavColor;
    }

    public int getClausePageNavTextColor() {
        return clausePageNavTextColor;
    }

    public void setClausePageNavTextColor(int clausePageNavTextColor) {
        this.clausePageNavTextColor = clausePageNavTextColor;
    }

    public int getClausePageBackImgResId() {
        return clausePageBackImgResId;
    }

    public Drawable getClausePageBackImgResDrawable() {
        return clausePageBackImgResDrawable;
    }

    public int getClausePageBackImgParamsWidth() {
        return clausePageBackImgParamsWidth;
    }

    public int getClausePageBackImgParamsHeight() {
        return clausePageBackImgParamsHeight;
    }

    /**
     * Width and height are stored as given; callers must pass both in the same unit.
     */
    public void setClausePageBackImgParams(int width, int height) {
        this.clausePageBackImgParamsWidth = width;
        this.clausePageBackImgParamsHeight = height;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public boolean isLightColor() {
        return lightColor;
    }

    /**
     * lightColor is stored alongside the colour and read through isLightColor.
     */
    public void setStatusBarColor(int statusBarColor, boolean lightColor) {
        this.statusBarColor = statusBarColor;
        this.lightColor = lightColor;
    }
}
