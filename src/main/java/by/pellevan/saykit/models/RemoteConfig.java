/*
 * Holds the parsed remote configuration and builds a per-code message table from it. Ad places and
 * groups are found by linear scans that return the first match or null. init or setupLocalization
 * must run before getLocalizedMessage, because the message table starts empty and any lookup on it
 * returns the code itself with a false flag. setupLocalization reads game_messages and fills
 * localizedMessages, and every getLocalizedMessage overload routes to the five-key form, which
 * picks one variant and substitutes placeholders.
 */
package by.pellevan.saykit.models;

import android.util.Pair;

import by.pellevan.saykit.utils.Device;
import by.pellevan.saykit.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteConfig {
    public ArrayList<RemoteConfigAdsPlace> ads_places = new ArrayList<>();
    public ArrayList<RemoteConfigAdsGroup> ads_groups = new ArrayList<>();
    public RemoteConfigAdsSettings ads_settings;
    public RemoteConfigRuntime runtime = new RemoteConfigRuntime();
    public RemoteLocalizedMessages[] game_messages;
    public HashMap<String, Object> game_settings;

    /**
     * Maps each message code to its variants; it is replaced wholesale on each setupLocalization
     * call, so earlier entries are dropped rather than merged.
     */
    private HashMap<String, LocalizedMessage> localizedMessages = new HashMap<>();

    /**
     * Returns the first entry whose place equals the argument, or null; later entries with the
     * same place are never reached.
     */
    public RemoteConfigAdsPlace findAdsPlace(String place) {
        for (int i = 0; i < ads_places.size(); i++) {
            if (ads_places.get(i).place.equals(place)) {
                return ads_places.get(i);
            }
        }
        return null;
    }

    public RemoteConfigAdsGroup findAdsGroup(String group) {
        for (int i = 0; i < ads_groups.size(); i++) {
            if (ads_groups.get(i).group.equals(group)) {
                return ads_groups.get(i);
            }
        }
        return null;
    }

    /**
     * Builds the message table for the language reported by Device.getLanguage.
     */
    public void init() {
        setupLocalization(Device.getLanguage());
    }

    public Boolean hasLocalizedMessage(String code) {
        return this.localizedMessages.containsKey(code);
    }

    /**
     * The shorter overloads pass null for unused keys, and a null key leaves its placeholder
     * untouched in the text.
     */
    public Pair<String, Boolean> getLocalizedMessage(String code, String key1) {
        return this.getLocalizedMessage(code, key1, null, null, null, null);
    }

    public Pair<String, Boolean> getLocalizedMessage(String code, String key1, String key2) {
        return this.getLocalizedMessage(code, key1, key2, null, null, null);
    }

    public Pair<String, Boolean> getLocalizedMessage(String code, String key1, String key2, String key3) {
        return this.getLocalizedMessage(code, key1, key2, key3, null, null);
    }

    public Pair<String, Boolean> getLocalizedMessage(String code, String key1, String key2, String key3, String key4) {
        return this.getLocalizedMessage(code, key1, key2, key3, key4, null);
    }

    /**
     * Picks one variant using Utils.GetRandomNumber over the variant count, then replaces every
     * occurrence of each non-null key's {n} placeholder; for example, variant "Get {1} coins" with
     * key1 "50" gives "Get 50 coins". The Boolean is the entry's fallback flag. An unknown code
     * returns the code itself with false.
     */
    public Pair<String, Boolean> getLocalizedMessage(String code, String key1, String key2, String key3, String key4, String key5) {
        LocalizedMessage localizedMessage = localizedMessages.get(code);
        if (localizedMessage != null) {
            String text = localizedMessage.messages.get(Utils.GetRandomNumber(localizedMessage.messages.size()));
            if (key1 != null) {
                text = text.replace("{1}", key1);
            }
            if (key2 != null) {
                text = text.replace("{2}", key2);
            }
            if (key3 != null) {
                text = text.replace("{3}", key3);
            }
            if (key4 != null) {
                text = text.replace("{4}", key4);
            }
            if (key5 != null) {
                text = text.replace("{5}", key5);
            }
            return new Pair<>(text, localizedMessage.defaultValue);
        }
        return new Pair<>(code, false);
    }

    public void setupLocalization(String defaultLanguage) {
        // game_messages must be set, since its length is read, and the chosen language's text
        // field must be non-null, because equals is called on it.
        this.localizedMessages = new HashMap<>();
        for (int i = 0; i < game_messages.length; i++) {
            // Repeated codes share one entry, so each occurrence adds another variant for
            // getLocalizedMessage to choose from.
            if (!this.localizedMessages.containsKey(this.game_messages[i].code)) {
                this.localizedMessages.put(this.game_messages[i].code, new LocalizedMessage());
            }
            // A language's text is used only when it is non-empty; an empty one falls through to
            // the English branch. Languages other than these eleven also take the English branch.
            if (defaultLanguage.equals("ru") && !this.game_messages[i].text_ru.equals("")) {
                this.UpdateMessage(this.localizedMessages.get(this.game_messages[i].code), this.game_messages[i].text_ru);
            } else if (defaultLanguage.equals("de") && !this.game_messages[i].text_de.equals("")) {
                this.UpdateMessage(this.localizedMessages.get(this.game_messages[i].code), this.game_messages[i].text_de);
            } else if (defaultLanguage.equals("fr") && !this.game_messages[i].text_fr.equals("")) {
                this.UpdateMessage(this.localizedMessages.get(this.game_messages[i].code), this.game_messages[i].text_fr);
            } else if (defaultLanguage.equals("es") && !this.game_messages[i].text_es.equals("")) {
                this.UpdateMessage(this.localizedMessages.get(this.game_messages[i].code), this.game_messages[i].text_es);
            } else if (defaultLanguage.equals("it") && !this.game_messages[i].text_it.equals("")) {
                this.UpdateMessage(this.localizedMessages.get(this.game_messages[i].code), this.game_messages[i].text_it);
            } else if (defaultLanguage.equals("pt") && !this.game_messages[i].text_pt.equals("")) {
                this.UpdateMessage(this.localizedMessages.get(this.game_messages[i].code), this.game_messages[i].text_pt);
            } else if (defaultLanguage.equals("ja") && !this.game_messages[i].text_ja.equals("")) {
                this.UpdateMessage(this.localizedMessages.get(this.game_messages[i].code), this.game_messages[i].text_ja);
            } else if (defaultLanguage.equals("zh") && !this.game_messages[i].text_zh.equals("")) {
                this.UpdateMessage(this.localizedMessages.get(this.game_messages[i].code), this.game_messages[i].text_zh);
            } else if (defaultLanguage.equals("ko") && !this.game_messages[i].text_ko.equals("")) {
                this.UpdateMessage(this.localizedMessages.get(this.game_messages[i].code), this.game_messages[i].text_ko);
            } else if (defaultLanguage.equals("ar") && !this.game_messages[i].text_ar.equals("")) {
                this.UpdateMessage(this.localizedMessages.get(this.game_messages[i].code), this.game_messages[i].text_ar);
            } else if (defaultLanguage.equals("hi") && !this.game_messages[i].text_hi.equals("")) {
                this.UpdateMessage(this.localizedMessages.get(this.game_messages[i].code), this.game_messages[i].text_hi);
            } else {
                // Fall back to English; mark the message as a fallback for non-English languages
                this.UpdateMessage(this.localizedMessages.get(this.game_messages[i].code), this.game_messages[i].text_en);
                // Once set, the flag stays true for that code. With language "de" and two entries
                // for one code, where the first lacks German and the second has it, the variants
                // are the English and the German texts, and the flag remains true.
                if (!defaultLanguage.equals("en")) {
                    LocalizedMessage localizedMessage = this.localizedMessages.get(this.game_messages[i].code);
                    if (localizedMessage != null) {
                        localizedMessage.defaultValue = true;
                    }
                }
            }
        }
    }

    private void UpdateMessage(LocalizedMessage localizedMessage, String message) {
        if (localizedMessage != null) {
            localizedMessage.messages.add(message);
        }
    }
}
