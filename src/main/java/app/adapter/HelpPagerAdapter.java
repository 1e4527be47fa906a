/*
 * Supplies help pages to a ViewPager, each inflated from one layout and filled with the
 * description and image at its position. The two arrays are parallel, but the page count comes
 * from descriptions alone. So imageResIds needs at least as many entries, or instantiateItem fails
 * with ArrayIndexOutOfBoundsException.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ralbetra.kgrudictionaryfree.R;

public class HelpPagerAdapter extends PagerAdapter {
    private Context context;
    private String[] descriptions;
    private int[] imageResIds;
    private LayoutInflater inflater;

    public HelpPagerAdapter(Context ctx, String[] descriptions, int[] imageResIds){
        this.context = ctx;
        this.descriptions = descriptions;
        this.imageResIds = imageResIds;
    }
    @Override
    public int getCount() {
        return descriptions.length;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, since instantiateItem returns the inflated view
        // itself.
        return view == object;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.help_view_pager_item, container, false);
        TextView textViewDescription = itemView.findViewById(R.id.help_desctiption);
        textViewDescription.setText(this.descriptions[position]);
        ImageView imageView = itemView.findViewById(R.id.help_image);
        imageView.setImageResource(this.imageResIds[position]);
        // The pager expects the page to be added here, and destroyItem removes the same view when
        // the page leaves.
        container.addView(itemView);
        return itemView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
}
