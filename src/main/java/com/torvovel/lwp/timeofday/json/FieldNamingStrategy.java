/*
 * Single-method contract that maps a reflected Field to a translated name string;
 * FieldNamingPolicy implements it.
 */
package com.torvovel.lwp.timeofday.json;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {
    String translateName(Field f);
}
