/*
 * Shows a list of articles in an Android list view and sends share taps to a listener supplied by
 * the host. The adapter keeps its own copy of the article list, which only updateDataSource
 * replaces. Each row is inflated once and reused, with its child views cached in a ViewHolder kept
 * in the row's tag. Binding a row fills in the texts, formats the publish time as a relative "ago"
 * string and starts async loads of the article and publisher images through the shared Universal
 * Image Loader.
 */
package mobi.zallefen.us.pushappsnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.us.pushappsnews.R;
import mobi.zallefen.us.pushappsnews.models.Article;
import mobi.zallefen.us.pushappsnews.utils.DateTimeUtils;

public class ArticlesAdapter extends BaseAdapter
{
    /**
     * The adapter's own list: the constructor copies into it, so later adds or removes on the
     * caller's list don't show until updateDataSource is called. The Article objects themselves
     * are shared with the caller.
     */
    private List<Article> articles = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    OnShareButtonClickListener onShareButtonClickListener;

    public ArticlesAdapter(List<Article> articles, Context c, OnShareButtonClickListener onShareButtonClickListener)
    {
        this.articles.addAll(articles);
        this.context = c;
        this.inflater = LayoutInflater.from(context);
        // Uses the process-wide ImageLoader singleton, which must have been configured before the
        // first row is bound, because displayImage fails on an unconfigured loader.
        imageLoader = ImageLoader.getInstance();
        this.onShareButtonClickListener = onShareButtonClickListener;
    }

    public void updateDataSource(List<Article> data)
    {
        // Builds a fresh list rather than clearing the old one, so it never aliases the caller's
        // list. A null argument fails in addAll.
        articles = new ArrayList<>();
        articles.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public int getCount()
    {
        return articles.size();
    }

    @Override
    public Article getItem(int position)
    {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so ids are not stable when updateDataSource reorders items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle. Only then is the layout inflated
        // and findViewById run; recycled rows get their holder back from the tag.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.article_list_item, parent, false);

            viewHolder.image = (ImageView) convertView.findViewById(R.id.article_list_item_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.article_list_item_title);
            viewHolder.description = (TextView) convertView.findViewById(R.id.article_list_item_description);
            viewHolder.publisherIcon = (ImageView) convertView.findViewById(R.id.article_list_item_publisher_icon);
            viewHolder.publisherName = (TextView) convertView.findViewById(R.id.article_list_item_publisher_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.article_list_item_time);
            viewHolder.shareButton = (TextView) convertView.findViewById(R.id.article_list_item_share);


            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Article item = articles.get(position);

        // Load image
        viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.image));
        // The placeholder set just above clears the image a recycled row was showing, so it is not
        // displayed while the new thumbnail loads. Calling displayImage on a view that is already
        // loading makes the loader drop the older request for that view.
        ImageAware imageAware = new ImageViewAware(viewHolder.image, false);
        imageLoader.displayImage(item.getThumb_url(), imageAware);

        // Article title
        viewHolder.title.setText(item.getTitle());
        // Article description
        viewHolder.description.setText(item.getDescription());

        // Load publisher image
        ImageAware imageAwarePublisher = new ImageViewAware(viewHolder.publisherIcon, false);
        imageLoader.displayImage(item.getPublisher_thumb_url(), imageAwarePublisher);

        // Publisher name
        viewHolder.publisherName.setText(item.getPublisher_name());
        // Timestamp
        viewHolder.time.setText(DateTimeUtils.getTimeAgo(item.getPublished_date_stamp(), context));

        // The listener is replaced on every bind and captures the final item, so a recycled row
        // always shares the article it currently shows.
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareButtonClickListener.onShareButtonClick(item.getTitle(), item.getDescription(), item.getUrl());
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views so each recycled row skips the findViewById lookups. It is
     * stored with setTag and read back with getTag.
     */
    class ViewHolder
    {
        public TextView title;
        public TextView description;

        public TextView time;
        public TextView publisherName;
        public ImageView publisherIcon;

        public ImageView image;

        public TextView shareButton;
    }

    /**
     * Implemented by the host, which gets the title, description and URL of the article whose
     * share button was tapped.
     */
    public interface OnShareButtonClickListener{
        void onShareButtonClick(String title, String description, String url);
    }

}
