/*
 * Fills the rows of the account menu list from MyAccountActionItem objects, all with one layout
 * passed in by the caller. Each row has a title and an icon, plus an extra-data strip whose parts
 * are shown only for particular action codes: a compensations count for code 5, a time-to-finish
 * text for code 15, and an image title for code 19. The strip itself appears whenever any one of
 * those three parts is shown.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.custom_views.InmanageSwitch;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.MyAccountActionItem;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;

import java.util.List;

public class MyAccountListAdapter extends BaseRecyclerAdapter<MyAccountActionItem> {

    private OnItemSelectedListener onEnvironmentSelectedListener;

    public MyAccountListAdapter(BaseApplication context, int layoutResource, List<MyAccountActionItem> myAccountMenuItems,
                                OnItemSelectedListener onEnvironmentSelectedListener) {
        super(context, myAccountMenuItems, layoutResource);
        this.onEnvironmentSelectedListener = onEnvironmentSelectedListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, View view, int viewType) {
        return new AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
    }

    private class AccountViewHolder extends RecyclerViewHolder<MyAccountActionItem> {

        private InmanageTextView title, subTitle, tvImageTitle, compensationsCount;
        private ImageView pollTimeImage, image;
        private InmanageSwitch switcher;
        private LinearLayout moreDataLayout;

        public AccountViewHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subTitle);
            tvImageTitle = itemView.findViewById(R.id.tvImageTitle);
            compensationsCount = itemView.findViewById(R.id.compensationsCount);
            pollTimeImage = itemView.findViewById(R.id.pollTimeImage);
            image = itemView.findViewById(R.id.image);
            switcher = itemView.findViewById(R.id.switcher);
            moreDataLayout = itemView.findViewById(R.id.moreDataLayout);
        }

        @Override
        public void updateRowData(MyAccountActionItem item, int position, List<Object> payloads) {
            // The resource is set even when hasImageResource is false; in that case the view is
            // only hidden.
            image.setImageResource(item.getResourceImage());
            if (item.hasImageResource()) {
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }

            // A non-empty URL wins over the hasImageResource check: the view is made visible and
            // the remote image is loaded into it over the resource set above.
            if ((item.getImageUrl() != null) && (!item.getImageUrl().isEmpty())) {
                image.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(item.getImageUrl(), image);
            }

            title.setText(item.getTitle());

            // Example: a time-to-finish value of "3 days" is shown as " - 3 days".
            subTitle.setText(" - " + item.getTimeToFinishPoll());
            compensationsCount.setText(item.getCompensationsCount());
            tvImageTitle.setText(item.getImageTitle());

            // The action check comes first, so the count is only read for emptiness when the
            // action is 5; for that code it must be non-null.
            boolean isCompensationsCountActionVisible = (5 == item.getAction()) && (!item.getCompensationsCount().isEmpty());
            boolean isSubTitleActionVisible = (15 == item.getAction()) && (!item.getTimeToFinishPoll().isEmpty());
            boolean isImageAndImageTitleVisible = isImageAndImageTitleVisible(item);
            compensationsCount.setVisibility(isCompensationsCountActionVisible ? View.VISIBLE : View.GONE);
            subTitle.setVisibility(isSubTitleActionVisible ? View.VISIBLE : View.GONE);
            // Example: action 15 with a non-empty time shows the strip and the poll-time image,
            // but hides the count and the image title.
            moreDataLayout.setVisibility((isCompensationsCountActionVisible) || (isSubTitleActionVisible) || (isImageAndImageTitleVisible) ? View.VISIBLE : View.GONE);
            tvImageTitle.setVisibility(isImageAndImageTitleVisible ? View.VISIBLE : View.GONE);
            pollTimeImage.setVisibility((isSubTitleActionVisible) || (isImageAndImageTitleVisible) ? View.VISIBLE : View.GONE);
            // One image view serves both cases: the poll-time drawable when the time text is
            // shown, otherwise the coin icon used with the code 19 image title.
            pollTimeImage.setImageDrawable(app().getResources().getDrawable(isSubTitleActionVisible ? R.drawable.poll_time_image : R.drawable.mccoin_icon));
        }
    }

    private boolean isImageAndImageTitleVisible(MyAccountActionItem item) {
        // An image title of "0" counts as nothing to show, so code 19 with "0" hides the image
        // title and its icon.
        return ((19 == item.getAction()) && (!item.getImageTitle().isEmpty()) && (!item.getImageTitle().equals("0")));
    }

    public interface OnSwitchCheckedChangeListener {

        void onSwitcherValueChanged(MyAccountActionItem item, boolean switcherCheck, boolean isResetStateHint);
    }

}
