/* Stand-in for the native library iconv (not to be had): the code only loads it (the barcode reader's
 * native part needs it on a device) and declares no function of its own, so it holds none. */
