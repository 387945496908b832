package com.base.database;

/**
 * The database package's name for com.base.utils.StringUtils.
 */
public class StringUtils extends com.base.utils.StringUtils {
}
