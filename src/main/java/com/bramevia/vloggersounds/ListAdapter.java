/*
 * Binds each sound name to a play list row. The name picks both the row's drawable and its raw
 * clip, and the size comes from reading the clip's length. The row's buttons either preview the
 * clip or open the download page for it. Choosing a download also stores the sound and size in
 * SharedPreps, so the download tab and a rebuilt DownloadFragment can show it again.
 */
package com.bramevia.vloggersounds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {

    /**
     * Static, so every adapter uses the last context passed in. The download button needs this
     * context to be the HomePage activity.
     */
    static Context context;
    List<String> list;
    int sizeInKb;

    public ListAdapter(Context c, List<String> list) {
        context = c;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.playlist_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.img.setImageDrawable(context.getDrawable(context.getResources().getIdentifier(list.get(position),"drawable",context.getPackageName())));
        holder.nameText.setText(list.get(position).replace("_"," "));

        try {
            InputStream raw = context.getResources().openRawResource(context.getResources().getIdentifier(list.get(position),"raw",context.getPackageName()));
            // available() on the opened raw resource is taken as its length and divided by 1000
            // with integer division, so 88,600 bytes gives 88 KB.
            sizeInKb = raw.available() / 1000;
            raw.close();
            holder.sizeText.setText(sizeInKb+" KB");
        }catch (Exception e){
            // If the name has no raw resource or the stream fails, a fixed size text is shown
            // instead.
            holder.sizeText.setText("88Kb");
        }
        // keep the size of this item; the field is overwritten by later binds
        final int itemSizeInKb = sizeInKb;

        // position is the one captured at bind time. The cast to HomePage throws if the context is
        // any other type.
        holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomePage)context).ChangeFragment(list.get(position), itemSizeInKb+" KB");
                SharedPreps.getInstance(context).setSound(list.get(position));
                SharedPreps.getInstance(context).setSoundSize(itemSizeInKb+" KB");
            }
        });

        holder.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAudioPLayer.getObject(context).playSound(list.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView img, downloadBtn, playBtn;
        TextView nameText, sizeText;

        public MyViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.list_item_image);
            downloadBtn = itemView.findViewById(R.id.list_item_download_btn);
            playBtn = itemView.findViewById(R.id.list_item_play_btn);
            sizeText = itemView.findViewById(R.id.list_item_sound_size);
            nameText = itemView.findViewById(R.id.list_item_soundname);
        }
    }
}
