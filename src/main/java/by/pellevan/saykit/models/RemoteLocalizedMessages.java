/*
 * One message code with a text per language; RemoteConfig.setupLocalization uses the device
 * language's text and falls back to text_en when that text is empty.
 */
package by.pellevan.saykit.models;

public class RemoteLocalizedMessages {
    public String code;
    public String text_en;
    public String text_ru;
    public String text_de;
    public String text_fr;
    public String text_es;
    public String text_it;
    public String text_pt;
    public String text_ja;
    public String text_zh;
    public String text_ko;
    public String text_ar;
    public String text_hi;
}
