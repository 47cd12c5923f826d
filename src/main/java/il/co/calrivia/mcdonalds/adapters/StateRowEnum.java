/*
 * Package-private enum of three row states: CLOSE, OPEN and EDIT.
 */
package il.co.calrivia.mcdonalds.adapters;

enum StateRowEnum {
	CLOSE, OPEN, EDIT;
}
