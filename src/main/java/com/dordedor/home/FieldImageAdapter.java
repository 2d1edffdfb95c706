/*
 * Shows the captured images as a grid with one extra trailing add cell, so the item count is
 * always the list size plus one. Each bound row picks its role by position. Indexes inside the
 * list load the item's file through Picasso with a delete mark, and the index equal to the list
 * size becomes the add cell with a null item. Taps go to an optional listener set after
 * construction, which receives the holder's current adapter position together with the item
 * captured at bind time.
 */
package com.dordedor.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordedor.R;
import com.dordedor.bean.FieldImage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * A grid of the captured photos, each with a delete mark, followed by one "add" cell. A tap on the
 * add cell reaches the listener with a null item.
 */
public class FieldImageAdapter extends RecyclerView.Adapter<FieldImageAdapter.ViewHolder> {

    ArrayList<FieldImage> arrImages;
    Context context;
    /**
     * Optional: while it is null, taps on images and delete marks are ignored.
     */
    OnImageItemClickListener onImageItemClickListener;

    public interface OnImageItemClickListener {
        void onImageItemClickListener(int position, FieldImage image);

        void onItemDeleteClickListener(int position, FieldImage image);
    }

    public FieldImageAdapter(ArrayList<FieldImage> arrImages, Context context) {
        this.arrImages = arrImages;
        this.context = context;
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        this.onImageItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.itemview_field_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // With three images, positions 0–2 get items and position 3 gets null, which is the add
        // cell.
        final FieldImage item = position < arrImages.size() ? arrImages.get(position) : null;
        if (item == null) {
            holder.imgFieldDelete.setVisibility(View.GONE);
            // A recycled holder may still have a photo load pending. Cancelling it stops that late
            // load from replacing the add icon.
            Picasso.with(context).cancelRequest(holder.imgFieldImage);
            holder.imgFieldImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.imgFieldImage.setImageResource(R.drawable.ic_add);
        } else {
            holder.imgFieldDelete.setVisibility(View.VISIBLE);
            holder.imgFieldImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // getLink() is read as a local file path. fit() waits until the view has been laid out
            // so the image can be scaled to the view's size.
            Picasso.with(context).load(new File(item.getLink())).fit().centerCrop().into(holder.imgFieldImage);
        }
        holder.imgFieldImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition() is NO_POSITION while the row is being removed or rebound,
                // and such taps are dropped. Otherwise the reported position reflects any moves
                // made since binding.
                if (onImageItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onImageItemClickListener.onImageItemClickListener(holder.getAdapterPosition(), item);
                }
            }
        });
        holder.imgFieldDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImageItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onImageItemClickListener.onItemDeleteClickListener(holder.getAdapterPosition(), item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The +1 is the add cell, so an empty list still shows one cell.
        return arrImages.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgFieldImage, imgFieldDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgFieldImage = itemView.findViewById(R.id.imgFieldImage);
            imgFieldDelete = itemView.findViewById(R.id.imgFieldDelete);
        }
    }
}
