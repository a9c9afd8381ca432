/*
 * Renders point-test rows with a cover image, a title, a company and a completion bar. The cover
 * loads through Universal Image Loader using options from ImageLoaderPicture. Tapping the row's
 * layout opens PointContentActivity with the item's infoid under the "infoid" extra.
 */
package com.allanor.nettrmp.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.pointtest.PointContentActivity;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.model.PointTestDetail;
import com.allanor.nettrmp.android.util.ImageLoaderPicture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PointListAdapter extends LBaseAdapter<PointTestDetail> {

    public int status;

    public PointListAdapter(Context _context, List<PointTestDetail> _List, int _res,int _status) {
        super(_context, _List, _res);
        this.status=_status;
    }

    /**
     * Passes a null context, a null list and layout 0 to the base adapter.
     */
    public PointListAdapter() {
        super(null,null, 0);
    }

    @Override
    public BaseHolder<PointTestDetail> getBaseHolder() {
        return new PointHolder();
    }

    class PointHolder implements BaseHolder<PointTestDetail> {

        public TextView point_title_tv;

        public ImageView point_imageView;

        public TextView point_company_tv;

        public RelativeLayout point_layout;

        public RelativeLayout progress_rl;

        public ProgressBar progressbar;

        public TextView progress_tv;

        @Override
        public void initView(View view) {
            point_title_tv = (TextView) view.findViewById(R.id.point_title_tv);
            point_imageView = (ImageView) view.findViewById(R.id.point_imageView);
            point_company_tv = (TextView) view.findViewById(R.id.point_company_tv);
            point_layout = (RelativeLayout) view.findViewById(R.id.point_layout);
            progress_rl = (RelativeLayout) view.findViewById(R.id.progress_rl);
            progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
            progress_tv = (TextView) view.findViewById(R.id.progress_tv);


        }

        @Override
        public void bindComponentEvent(final int position) {

        }

        @Override
        public void initData(final PointTestDetail p) {
            // Loads the cover asynchronously into this row's reused image view, with display
            // options built fresh for each bind.
            ImageLoader.getInstance().displayImage(p.getCoverurl(), point_imageView, new ImageLoaderPicture(_context).getOptions(), new SimpleImageLoadingListener());
            // The progress block is always shown for point rows.
            progress_rl.setVisibility(View.VISIBLE);
            // The 1.0 factor forces floating-point division. For example, 3 done of 8 gives 37.5,
            // and intValue trims that to 37 for the bar and the log.
            Double percent = 1.0*p.getComplement()/p.getAll()*100;
            Log.e("Complement",percent.intValue()+"%");
            progressbar.setProgress(percent.intValue());

            // The label shows the raw counts, such as "3/8", not the percentage.
            progress_tv.setText(p.getComplement()+"/"+p.getAll());


            point_title_tv.setText(p.getName());
            point_company_tv.setText(p.getCompany());

            // The listener reads infoid at tap time from the item bound here.
            point_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String infoid=p.getInfoid();
                    Intent intent=new Intent(_context,PointContentActivity.class);
                    intent.putExtra("infoid",infoid);
                    _context.startActivity(intent);

                }
            });
        }
    }
}
