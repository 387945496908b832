package com.base.database;

/**
 * The database package's name for com.base.utils.DateUtils.
 */
public class DateUtils extends com.base.utils.DateUtils {
}
