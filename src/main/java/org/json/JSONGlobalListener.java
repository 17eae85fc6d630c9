package org.json;

/**
 * Общий обработчик, результат передать в onValue(String value) и onKey(String key)
 */
public interface JSONGlobalListener {
    /**
     * Для обработки value
     *
     * @param value text
     * @return возвращаемое значение
     */
    String onValue(String value);

    /**
     * Для обработки key
     *
     * @param key text
     * @return возвращаемое значение
     */
    String onKey(String key);
}
