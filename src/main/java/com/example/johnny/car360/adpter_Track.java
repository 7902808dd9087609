/*
 * Shows vehicle track records in a list, one row per record, with time, speed, address and a car
 * icon chosen by the record's condition text. The constructor keeps the caller's lists by
 * reference. getView reads those lists by record index, and uses rows to turn a shown position
 * into that index once a filter has run. The filter copies the direction list on first use and
 * matches the constraint as a substring of each direction. It then publishes the matching indexes
 * and rebuilds listDir from them, so getCount and getItem follow the filtered rows.
 */
package com.example.johnny.car360;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for track rows built from five parallel lists that share one index; getCount follows
 * listDir, so the other lists must be at least as long. After a filter, rows maps each shown row
 * to its index in those lists.
 */
public class adpter_Track extends BaseAdapter implements Filterable {
    private Context context1;
    private List<String> listTime;
    private List<String> listSpeed;
    private List<String> listAddress;
    private List<String> listDir;
    private List<String> listCond;
    private LayoutInflater mInflater;
    private LayoutInflater li = null;
    /**
     * Copy of listDir taken the first time the filter runs. Every filter run searches this copy,
     * so it stays the full direction list after publishResults replaces listDir.
     */
    List<String> originalitem;
    /**
     * Null until a filter publishes; until then a shown position is used directly as the record
     * index. Afterwards entry i is the record index shown at position i.
     */
    List<Integer> rows;
    private int position1 = -1;



    /**
     * The arguments come in the order time, speed, address, condition, direction, which differs
     * from the field order. The lists are stored by reference, so later changes the caller makes
     * to them show up here.
     */
    public adpter_Track(Context context,List<String> getTime, List<String> getSpeed, List<String> getAddress, List<String> getCond, List<String> getDir)
    {
        this.mInflater = LayoutInflater.from(context);
        this.context1 = context;
        this.listTime = getTime;
        this.listSpeed = getSpeed;
        this.listAddress = getAddress;
        this.listDir = getDir;
        this.listCond = getCond;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view and holder are made on each call; convertView is not used.
        View view=mInflater.inflate(R.layout.layout_tracklist_adpter, parent,false);
        viewHolderTrack myViewHolder = new viewHolderTrack(view);
        view.setTag(myViewHolder);
        // With rows = [2, 5], position 1 reads record 5 from the time, speed, address and
        // condition lists.
        int row = rows == null ? position : rows.get(position);
        myViewHolder.txt_Time.setText(listTime.get(row));
        myViewHolder.txt_Speed.setText(listSpeed.get(row) + "公里");
        myViewHolder.txt_Address.setText(listAddress.get(row));
        // Default icon, kept when the condition text matches none of the branches below.
        int pic = R.mipmap.ic_car01;
        String mCondition = listCond.get(row);
        // The direction value is parsed but the icon direction is always fixed at 1
        Double s = Double.parseDouble(listDir.get(position));
        int dirs = 1;
        // Each condition selects its own icon set. Because dirs is 1, the first icon of whichever
        // set matches is used.
        if ( mCondition.equals("行駛") ){
            if ( dirs == 1){
                pic = R.mipmap.ic_car01;
            }else if (dirs == 2){
                pic = R.mipmap.ic_car02;
            }else if (dirs == 3){
                pic = R.mipmap.ic_car03;
            }else if (dirs == 4){
                pic = R.mipmap.ic_car04;
            }else if (dirs == 5){
                pic = R.mipmap.ic_car05;
            }else if (dirs == 6){
                pic = R.mipmap.ic_car06;
            }else if (dirs == 7){
                pic = R.mipmap.ic_car07;
            }else if (dirs == 8){
                pic = R.mipmap.ic_car08;
            }
        }else if ( mCondition.equals("怠速") ){
            if ( dirs == 1){
                pic = R.mipmap.ic_car11;
            }else if (dirs == 2){
                pic = R.mipmap.ic_car12;
            }else if (dirs == 3){
                pic = R.mipmap.ic_car13;
            }else if (dirs == 4){
                pic = R.mipmap.ic_car14;
            }else if (dirs == 5){
                pic = R.mipmap.ic_car15;
            }else if (dirs == 6){
                pic = R.mipmap.ic_car16;
            }else if (dirs == 7){
                pic = R.mipmap.ic_car17;
            }else if (dirs == 8){
                pic = R.mipmap.ic_car18;
            }
        }else if ( mCondition.equals("超速") ){
            if ( dirs == 1){
                pic = R.mipmap.ic_car21;
            }else if (dirs == 2){
                pic = R.mipmap.ic_car22;
            }else if (dirs == 3){
                pic = R.mipmap.ic_car23;
            }else if (dirs == 4){
                pic = R.mipmap.ic_car24;
            }else if (dirs == 5){
                pic = R.mipmap.ic_car25;
            }else if (dirs == 6){
                pic = R.mipmap.ic_car26;
            }else if (dirs == 7){
                pic = R.mipmap.ic_car27;
            }else if (dirs == 8){
                pic = R.mipmap.ic_car28;
            }
        }else if ( mCondition.equals("熄火") ){
            if ( dirs == 1){
                pic = R.mipmap.ic_car31;
            }else if (dirs == 2){
                pic = R.mipmap.ic_car32;
            }else if (dirs == 3){
                pic = R.mipmap.ic_car33;
            }else if (dirs == 4){
                pic = R.mipmap.ic_car34;
            }else if (dirs == 5){
                pic = R.mipmap.ic_car35;
            }else if (dirs == 6){
                pic = R.mipmap.ic_car36;
            }else if (dirs == 7){
                pic = R.mipmap.ic_car37;
            }else if (dirs == 8){
                pic = R.mipmap.ic_car38;
            }
        }else if ( mCondition.contains("停車") ){
            if ( dirs == 1){
                pic = R.mipmap.ic_car51;
            }else if (dirs == 2){
                pic = R.mipmap.ic_car52;
            }else if (dirs == 3){
                pic = R.mipmap.ic_car53;
            }else if (dirs == 4){
                pic = R.mipmap.ic_car54;
            }else if (dirs == 5){
                pic = R.mipmap.ic_car55;
            }else if (dirs == 6){
                pic = R.mipmap.ic_car56;
            }else if (dirs == 7){
                pic = R.mipmap.ic_car57;
            }else if (dirs == 8){
                pic = R.mipmap.ic_car58;
            }
        }
        myViewHolder.img_state.setImageResource(pic);

        if ( position == position1){
        }

        return view;
    }

    public Filter getFilter() {
         Filter filter = new Filter() {
            protected FilterResults performFiltering(CharSequence constraint) {
                String filterString = constraint.toString();
                FilterResults results = new FilterResults();
                // The copy is made only once, so later filter runs still see the directions as
                // they were at the first run.
                if (originalitem == null) {
                    synchronized (this) {
                        originalitem = new ArrayList(listDir);
                    }
                }
                // The results are the indexes of the matching rows in the lists.
                if (filterString != null && filterString.length() > 0) {
                    ArrayList filterItem = new ArrayList();
                    // For directions ["90", "180", "270"] and constraint "8", only index 1
                    // matches, giving values [1] and count 1.
                    for (int i = 0; i < originalitem.size(); i++) {
                        String mItem = originalitem.get(i);
                        if (mItem.contains(filterString)) {
                            filterItem.add(i);
                        }
                    }
                    results.count = filterItem.size();
                    results.values = filterItem;
                }else {
                    // An empty constraint selects every index, which brings back the full list
                    // after an earlier filter.
                    synchronized (this){
                        ArrayList arrayList=new ArrayList();
                        for (int i = 0; i < originalitem.size(); i++) arrayList.add(i);
                        results.values=arrayList;
                        results.count=arrayList.size();
                    }
                }
                return results;
            }

            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                try{
                    // listDir holds the matching directions; the other lists are read through rows.
                    rows =(ArrayList<Integer>)filterResults.values;
                    // listDir is rebuilt from the copy in rows order. For rows [1] it becomes
                    // ["180"], and getCount becomes 1.
                    listDir = new ArrayList<String>();
                    for (int i : rows) listDir.add(originalitem.get(i));
                    // A match count of zero invalidates the data set instead of refreshing it.
                    if (filterResults.count>0){
                        notifyDataSetChanged();
                    }else {
                        notifyDataSetInvalidated();
                    }
                }catch (Exception e){

                }

            }
        };
        return filter;
    }

    @Override
    public int getCount() {
        // Only the direction list is counted, so the result is the filtered count once a filter
        // has published.
        return listDir.size();
    }




    @Override
    public Object getItem(int i) {
        // Returns the direction string at the shown position, not a whole record.
        return listDir.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the shown position, not the record index taken from rows.
        return i;
    }
}
