/*
 * Lists the selectable endpoint configurations, which AppConfig maps to config classes.
 */
package com.lorretia.application;

public enum ConfigTypes {
	PRODUCTION, PRODUCTION_TEST, QA, DEVELOPMENT, DEV37
}
