/*
 * Pages through home-page sale banners, one image per page, and reports which page was tapped.
 * instantiateItem inflates a page, loads its image, adds it to the container and returns the view
 * itself as the page key, which isViewFromObject and destroyItem depend on. The page count equals
 * the list size. setItemClickListener must be called before any page is tapped, because the click
 * handler uses the listener without a null check.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base_view_pager.PagerAdapter;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.data.HomePageSale;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.utils.android.ImageDownloaderFinished;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.List;

public class HomePageSalesPagerAdapter extends PagerAdapter {
    public static final int INFINITE_LOOP_HELPER = 100;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private List<HomePageSale> homePages;
    private Context context;

    public HomePageSalesPagerAdapter(Context context, List<HomePageSale> featuredSales,String mediaBaseUrl,ImageDownloaderFinished downloaderFinished) {
        LoggingHelper.entering();
        this.homePages = featuredSales;
        inflater = LayoutInflater.from(context);
        this.mediaBaseUrl = mediaBaseUrl;
        this.downloaderFinished = downloaderFinished;
        this.context=context;
    }
    private String mediaBaseUrl;
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View pageView = inflateLayout();
        ImageView image = (ImageView) pageView.findViewById(R.id.image);

        ImageUtils.loadImage(getImageUrl(position),image);
        // Inserted at index 0 of the container rather than appended; pages are matched by
        // identity, so their order among the container's children does not affect lookup.
        container.addView(pageView, 0);
        pageView.setOnClickListener(new ClickDelay(new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this page was created, so it indexes the
                // sales list directly.
                itemClickListener.onItemClick(position);
            }
        }));
        return pageView;
    }

    // Relative image paths are resolved against the media base url
    private String getImageUrl(int position) {
        // The test is "contains", not a prefix check, so any path with either scheme anywhere is
        // used as given. Otherwise the base and path are joined with no separator added, so the
        // base must end with a slash or the path must start with one.
        if(homePages.get(position).getImageUrl().contains("https://")||homePages.get(position).getImageUrl().contains("http://")){
            return homePages.get(position).getImageUrl();
        }
        return mediaBaseUrl+homePages.get(position).getImageUrl();
    }
    private ImageDownloaderFinished downloaderFinished;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private View inflateLayout() {
        return inflater.inflate(R.layout.fragment_main_screen_featured_sales_pager_item, null);
    }

    @Override
    public int getCount() {
        return homePages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
