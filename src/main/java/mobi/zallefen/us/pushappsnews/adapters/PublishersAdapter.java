/*
 * Shows the publishers a user can follow, each row with a name, an icon and a toggle. Tapping a
 * row flips its selected state on both the view and the Publisher model. It then reports the
 * change through PublisherSelectionInterface (added or removed first, then changed), records an
 * analytics event and saves the whole list locally. The toggle is a TextView whose View selected
 * state represents the check mark, so how it looks is decided by the layout's state drawables.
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
import mobi.zallefen.us.pushappsnews.interfaces.PublisherSelectionInterface;
import mobi.zallefen.us.pushappsnews.models.Publisher;
import mobi.zallefen.us.pushappsnews.utils.AnalyticsUtils;
import mobi.zallefen.us.pushappsnews.utils.LocalDataManager;

public class PublishersAdapter extends BaseAdapter
{
    /**
     * A copy of the caller's list, but the Publisher objects are shared, so the setSelected calls
     * made in the click handler also change the caller's objects.
     */
    private List<Publisher> publishers;
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;

    PublisherSelectionInterface publisherSelectionInterface;

    public PublishersAdapter(List<Publisher> publishers, Context c, PublisherSelectionInterface publisherSelectionInterface)
    {
        this.publisherSelectionInterface = publisherSelectionInterface;
        this.publishers = new ArrayList<Publisher>();
        this.publishers.addAll(publishers);
        this.context = c;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
    }

    public void updateDataSource(List<Publisher> data)
    {
        publishers = new ArrayList<Publisher>();
        publishers.addAll(data);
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
        return publishers.size();
    }

    /**
     * Returns a Publisher typed as Object, so callers must cast.
     */
    @Override
    public Object getItem(int position)
    {
        return publishers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.publisher_list_item, parent, false);

            viewHolder.image = (ImageView) convertView.findViewById(R.id.publisher_list_item_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.publisher_list_item_name);
            viewHolder.checkbox = (TextView) convertView.findViewById(R.id.publisher_list_item_check_box);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Publisher item = publishers.get(position);

        // Load image
        ImageAware imageAware = new ImageViewAware(viewHolder.image, false);
        imageLoader.displayImage(item.getThumb_url(), imageAware);

        // Publisher name
        viewHolder.title.setText(item.getName());
        // Resets the toggle from the model on every bind, so a recycled row does not keep the
        // previous publisher's check state.
        viewHolder.checkbox.setSelected(item.isSelected());
        // The anonymous listener below can only capture final locals, hence this copy of the
        // holder.
        final ViewHolder holder = viewHolder;

        // The click target is the whole row, and the listener is rebound on every getView call so
        // it always refers to the row's current item.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The new state is the opposite of the view's selected flag. That flag matches the
                // model because every bind sets it from item.isSelected().
                boolean shouldSelect = false;
                if (!holder.checkbox.isSelected()) {
                    shouldSelect = true;
                }
                holder.checkbox.setSelected(shouldSelect);
                item.setSelected(shouldSelect);

                if (shouldSelect) {
                    // The analytics label carries the publisher name, for example "Select: "
                    // followed by the name, with a value of 1.
                    publisherSelectionInterface.onPublisherSelectionAdded(item.getId());
                    AnalyticsUtils.getInstance().trackEvent("Click", "Publishers", "Select: " + item.getName(), 1);
                } else {
                    publisherSelectionInterface.onPublisherSelectionRemoved(item.getId());
                    AnalyticsUtils.getInstance().trackEvent("Click", "Publishers", "Deselect: " + item.getName(), 1);
                }

                // Saves the full list, not only the changed item, after each tap, so the stored
                // selection always matches what the rows show.
                LocalDataManager.storePublishers(publishers, context);

                // Runs after the add or remove call, so the host sees the specific change first
                // and the general notice last.
                publisherSelectionInterface.onPublisherSelectionChanged(item);
            }
        });

        return convertView;
    }

    class ViewHolder
    {
        public TextView title;
        public TextView checkbox;
        public ImageView image;
    }

    public List<String> getSelectedPublishers() {
        for (Publisher publisher : publishers) {
        }
        return new ArrayList<>();
    }


}
