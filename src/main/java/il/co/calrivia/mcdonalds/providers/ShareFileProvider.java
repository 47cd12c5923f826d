/*
 * Empty FileProvider subclass, giving the app a distinct provider class.
 */
package il.co.calrivia.mcdonalds.providers;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
