/*
 * Feeds the permission list with row maps keyed permst, TIT, DESC and ICO_ID, and binds each map
 * to the row_permission layout. Row clicks are not handled here: each one is sent as a SkyEvent to
 * the registered listener, carrying the list, the clicked view, the position and the row map.
 * permissionStringArray collects all listed permission names for a single bulk request.
 */
package com.sky.and.petshop.acts.etcs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.petshop.Base.R;

public class PermissionListAdapter extends BaseAdapter{
    public String tag=getClass().getName();
	private Context base=null;

	private SkyDataList source=new SkyDataList();

	private OnSkyListener osl=null;
    
    private boolean hasMore=true;

	public PermissionListAdapter(Context c){
        base=c;
    }

    public void setOnSkyListener(OnSkyListener o){
		osl=o;
	}

    @Override
    public int getCount(){
        return source.size();
    }

	/**
	 * Replaces the whole content; addAll sends the change notification.
	 */
	public void setList(SkyDataList list){
		source.clear();
		addAll(list);
	}

    public void removeAll(){
	    hasMore=true;
        source.clear();
       	notifyDataSetChanged();
    }

    public void addAll(SkyDataList inList){
	    source.addAll(inList);
        notifyDataSetChanged();
    }

	/**
	 * Names come out in row order, one for each listed entry.
	 */
	public String[] permissionStringArray(){
		String[] ret=new String[source.size()];
		for (int a=0; a<source.size(); a++){
			ret[a]=source.get(a).getAsString("permst");
		}
		return ret;
	}

    @Override
    public Object getItem(int cpos){
        return source.get(cpos);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(final int cpos, View view, ViewGroup parent){
       	// The parent ListView becomes the event source, so the listener's check against
       	// R.id.lstMain matches.
       	final View cell=parent;
       	if (view==null){
      		LayoutInflater vi=(LayoutInflater)base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	view=vi.inflate(R.layout.row_permission, null);
        }


        final SkyDataMap one=(SkyDataMap)getItem(cpos);

        View layRow=view.findViewById(R.id.layRow);
        ImageView ivWhat=(ImageView)view.findViewById(R.id.ivWhat);
        TextView tvTit=(TextView)view.findViewById(R.id.tvTit);
        TextView tvDesc=(TextView)view.findViewById(R.id.tvDesc);

		tvTit.setText(one.getAsString("TIT"));
		tvDesc.setText(one.getAsString("DESC"));

		// ICO_ID holds the same string as the title resource name and is looked up here as a
		// drawable; when none is found (id 0), check_off is shown instead.
		int resId=base.getResources().getIdentifier(one.getAsString("ICO_ID"),"drawable",base.getPackageName());
		if (resId>0){
			ivWhat.setImageDrawable(base.getResources().getDrawable(resId));
		}else{
			ivWhat.setImageResource(R.drawable.check_off);
		}

        // The click listener is set again on each bind, so a recycled row reports its current
        // position and map.
        layRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                SkyEvent ret=new SkyEvent(cell , v , cpos , one);
                if (osl!=null) osl.OnSkyEvent(ret);
            }
        });
        return view;
    }

}
