/*
 * Read-only contract for one option: its title, id, image URL and extra money text.
 */
package il.co.calrivia.mcdonalds.data;

public interface AdditionalItemOption {
	public String getTitle();
	public String getId();
	public String getImageUrl();
	public String getExtraMoney();
}
