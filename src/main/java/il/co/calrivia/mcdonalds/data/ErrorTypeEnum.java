/*
 * Five constants used as error types.
 */
package il.co.calrivia.mcdonalds.data;

public enum ErrorTypeEnum {
	STORE_MENU, RESTART, REGISTER, SHOW_LOGIN_DIALOG, FUTURE_DELIVERY;
}
