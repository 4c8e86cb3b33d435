/*
 * Translates a reflected field's name into another naming style. Each constant overrides
 * translateName by combining two helpers: separateWords inserts a separator before upper-case
 * letters, and capitalizeFirstLetter upper-cases the first letter. The lower-case styles then
 * lowercase the whole result in the English locale, so the output does not depend on the device
 * locale.
 */
package com.torvovel.lwp.timeofday.json;

import java.lang.reflect.Field;
import java.util.Locale;

public enum FieldNamingPolicy implements FieldNamingStrategy {
    IDENTITY {
        @Override
        public final String translateName(Field f) {
            return f.getName();
        }
    },
    UPPER_CAMEL_CASE {
        @Override
        public final String translateName(Field f) {
            return FieldNamingPolicy.capitalizeFirstLetter(f.getName());
        }
    },
    UPPER_CAMEL_CASE_WITH_SPACES{
        @Override
        public final String translateName(Field f) {
            // For someFieldName, separateWords gives some Field Name, and capitalizing it gives
            // Some Field Name.
            return FieldNamingPolicy.capitalizeFirstLetter(FieldNamingPolicy.separateWords(f.getName() , " "));
        }
    },
    LOWER_CASE_WITH_UNDERSCORES {
        @Override
        public final String translateName(Field f) {
            // For someFieldName this gives some_Field_Name, which is then lowercased to
            // some_field_name.
            return FieldNamingPolicy.separateWords(f.getName(), "_").toLowerCase(Locale.ENGLISH);
        }
    },
    LOWER_CASE_WITH_DASHES {
        @Override
        public final String translateName(Field f) {
            return FieldNamingPolicy.separateWords(f.getName(), "-").toLowerCase(Locale.ENGLISH);
        }
    };

    /**
     * Leading non-letters are copied unchanged; for _foo the loop copies _, then f becomes F,
     * giving _Foo. A name whose first letter is already upper case is returned as is. An empty
     * name throws StringIndexOutOfBoundsException at the first charAt.
     */
    static String capitalizeFirstLetter(String name) {
        StringBuilder fieldNameBuilder = new StringBuilder();
        int i = 0;
        char firstCharacter = name.charAt(i);
        while (i < name.length() - 1 && !Character.isLetter(firstCharacter)) {
            fieldNameBuilder.append(firstCharacter);
            i++;
            firstCharacter = name.charAt(i);
        }
        if (i == name.length()) {
            return fieldNameBuilder.toString();
        }
        if (!Character.isUpperCase(firstCharacter)) {
            char upperCharacter = Character.toUpperCase(firstCharacter);
            int indexOfSubstring = i + 1;
            fieldNameBuilder.append(indexOfSubstring < name.length() ? upperCharacter + name.substring(indexOfSubstring) : String.valueOf(upperCharacter));
        } else {
            return name;
        }
        return fieldNameBuilder.toString();
    }

    static String separateWords(String name, String separator) {
        StringBuilder translation = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char character = name.charAt(i);
            // The length check keeps a leading capital from getting a separator, but every later
            // capital gets one, so URL becomes U_R_L.
            if (Character.isUpperCase(character) && translation.length() != 0) {
                translation.append(separator);
            }
            translation.append(character);
        }
        return translation.toString();
    }
}
