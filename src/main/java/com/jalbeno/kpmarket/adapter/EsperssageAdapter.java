/*
 * Binds parcel-tracking steps to rows of a vertical timeline, each showing the step's text and
 * time beside an icon and two connector lines. The icon and which lines show depend only on the
 * row's position and the list size, so the rows join into one chain. Rows are reused through a
 * ViewHolder kept in the view's tag, so every branch sets the icon and both lines to undo whatever
 * a recycled row showed before.
 */
package com.jalbeno.kpmarket.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.bean.ExpressDataBeab;

import java.util.List;

public class EsperssageAdapter extends BaseAdapter{
    Context context;
    List<ExpressDataBeab> list;

    public EsperssageAdapter(Context context,List<ExpressDataBeab> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list size drives both the row count and the first-row, last-row and middle-row tests
        // in getView.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates and caches the row's views only when no recycled row is given; otherwise the
        // holder from the tag is reused.
        if (view == null){
            viewHolder=new ViewHolder();
            view=View.inflate(context,R.layout.item_expressage,null);
            viewHolder.expressage_images=(ImageView) view.findViewById(R.id.expressage_images);
            viewHolder.expressage_images_line1=(ImageView) view.findViewById(R.id.expressage_images_line1);
            viewHolder.expressage_images_line2=(ImageView) view.findViewById(R.id.expressage_images_line2);
            viewHolder.expressage_info=(TextView) view.findViewById(R.id.expressage_info);
            viewHolder.expressage_time=(TextView) view.findViewById(R.id.expressage_time);
            view.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) view.getTag();
        }
        viewHolder.expressage_info.setText(list.get(i).getContext());
        // The time is read straight from the bean's ftime field, while the text comes from
        // getContext on the bean.
        viewHolder.expressage_time.setText(list.get(i).ftime);
        // Logs the list size at error level under the tag TAG on every bind; this has no effect on
        // the row.
        Log.e("TAG",list.size()+"+++++++++");
        // A single step gets the express_true icon and no lines, since it has no neighbour to
        // connect to.
        if (list.size()==1){
            Log.e("TAG",list.size()+"++++++++2");
            viewHolder.expressage_images.setImageResource(R.drawable.express_true);
            viewHolder.expressage_images_line2.setVisibility(View.INVISIBLE);
            viewHolder.expressage_images_line1.setVisibility(View.INVISIBLE);
        }else {
            // Example for three steps: row 0 shows express_true with only line2, row 2 shows
            // express_false with only line1, and row 1 shows express_false with both lines.
            if (i==0){
                Log.e("TAG",list.size()+"++++++++1");
                viewHolder.expressage_images.setImageResource(R.drawable.express_true);
                viewHolder.expressage_images_line2.setVisibility(View.VISIBLE);
                viewHolder.expressage_images_line1.setVisibility(View.INVISIBLE);
            }else if (i==list.size()-1){
                Log.e("TAG",list.size()+"++++++++2");
                viewHolder.expressage_images.setImageResource(R.drawable.express_false);
                viewHolder.expressage_images_line1.setVisibility(View.VISIBLE);
                viewHolder.expressage_images_line2.setVisibility(View.INVISIBLE);
            }else if (i>0&&i<list.size()-1){
                Log.e("TAG",list.size()+"++++++++3");
                viewHolder.expressage_images.setImageResource(R.drawable.express_false);
                viewHolder.expressage_images_line1.setVisibility(View.VISIBLE);
                viewHolder.expressage_images_line2.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }
 /**
  * Cached views of one timeline row, filled once when the row is inflated.
  */
 class ViewHolder{
        ImageView expressage_images;
        ImageView expressage_images_line;
        ImageView expressage_images_line1;
        ImageView expressage_images_line2;
        TextView expressage_info;
        TextView expressage_time;

    }

}
