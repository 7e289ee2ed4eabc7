/*
 * Shows a measurement's results. It fetches them by the measure id from the launching intent,
 * fills a list with per-group rows, and adds a header with the person's details and a footer with
 * the overall assessment. requestResult runs on create and again when the retry button is tapped.
 * Its callback stores the response in mData and list on the UI thread and then calls updateView.
 * The adapter binds each row through ViewHolder and, for groups that have stage ranges, draws a
 * bar image with createImg. The retry button and the list are shown alternately, depending on
 * whether any result was found.
 */
package com.belvolia.mental;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvolia.mental.model.ResultModel;
import com.belvolia.mental.util.HttpRequst;
import com.xy.lib.common.JsonHelper;
import com.xy.lib.phone.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ResultActivity extends BaseActivity {

	private String titleName;
	/**
	 * Measure id from the "measureId" intent extra, sent as the only parameter of the result
	 * request.
	 */
	private String mMersureId;
	/**
	 * Data string of the last successful response; updateView reads the header and footer values
	 * from it.
	 */
	private String mData;

	private TextView loadBt;
	private ListView listView;
	/**
	 * Group results parsed from mtgList; if a later response has no mtgList, the list from an
	 * earlier response is kept.
	 */
	private List<ResultModel> list;
    private Adapter mAdapter;
	/**
	 * Header and footer are kept so updateView can remove the old ones before adding fresh ones.
	 */
	private View header;
	private View footer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		initView();
	}
	
	private void initView(){
		Intent intent = getIntent();
		titleName = intent.getStringExtra("title");
		mMersureId = intent.getStringExtra("measureId");
		loadBt = findViewById(R.id.loadBt);
		loadBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is hidden while loading; the callback shows it again with a message
				// if the request fails or returns nothing.
				loadBt.setVisibility(View.GONE);
				requestResult();
			}
		});
		listView = findViewById(R.id.listView);
		listView.setCacheColorHint(Color.TRANSPARENT);
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        listView.setDivider(null);
		listView.setDividerHeight(0);
		
		getTopBarHelper().setTitle(titleName);
		getTopBarHelper().setLeftImage(R.drawable.fh);
		
		requestResult();
	}
	
	private void requestResult() {
		showDialog("获取结果中");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("measureId", mMersureId);
		HttpRequst.share().get(HttpRequst.Url_result, map,new HttpRequst.CallBack() {
			
			@Override
			public void onResponse(final HttpRequst.Result result) {
				// View work in the callback is posted with runOnUiThread so that it runs on the
				// main thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideDialog();
						// A code of 0 marks success; any other code puts the failure text on the
						// retry button and hides the list.
						if(result.code==0){
							mData = result.data;
							if(JsonHelper.get(mData, "mtgList")!=null){
								list = JsonHelper.parseArray(""+JsonHelper.get(mData, "mtgList"), ResultModel.class);
							}
							updateView();
						}else{
							loadBt.setText("结果获取失败，稍后再试");
							loadBt.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							showToast("结果获取失败，稍后再试");
						}
					}
				});
				
			}
		});
	}
	
	private void updateView() {
		boolean isHasData = false;
		// isHasData becomes true when there are group rows, an overall assessment or a remark; if
		// all three are missing, the list is hidden and the button says there is no result yet.
		if(list!=null && list.size()>0){
			isHasData = true;
			mAdapter.setDataSource(list);
			mAdapter.notifyDataSetChanged();
		}
		if(mData!=null){
			// measure and sa are nested objects read out as strings and then queried again with
			// JsonHelper.
			String measure = ""+JsonHelper.get(mData, "measure");
			// Removing the previous header first keeps a retry from stacking a second header above
			// the list.
			if(header!=null){
				listView.removeHeaderView(header);
			}
			header = this.getLayoutInflater().inflate(R.layout.result_header, null);
			TextView tv = header.findViewById(R.id.topTv);
			String name;
			// A missing targetPerson falls back to a fixed anonymous label.
			if(JsonHelper.get(measure, "targetPerson")==null){
				name = "匿名君";
			}else{
				name = ""+JsonHelper.get(measure, "targetPerson");
			}
			
			name = "姓名:"+name+"         性别:"+JsonHelper.get(measure, "sex")+"         年龄:"+JsonHelper.get(measure, "age")+"岁";
			if(JsonHelper.get(measure, "endTime")!=null){
				// endTime is read as epoch milliseconds and appended on a second line in
				// yyyy-MM-dd HH:mm form.
				Long time = Long.valueOf(""+JsonHelper.get(measure, "endTime"));
				name = name+"\n测量时间:"+getDateToString(time, "yyyy-MM-dd HH:mm");
			}
			
			tv.setText(name);
			listView.addHeaderView(header);
			
			String sa = ""+JsonHelper.get(mData, "sa");
			if(footer!=null){
				listView.removeFooterView(footer);
			}
			footer = this.getLayoutInflater().inflate(R.layout.result_footer, null);
			TextView tv1 = footer.findViewById(R.id.resultTv);
			TextView tv2 = footer.findViewById(R.id.descTv);
			if(JsonHelper.get(sa, "assess")!=null){
				String txt = ""+JsonHelper.get(sa, "assess");
				
				// When scaleAssessName is present, it is prefixed directly to the assess text with
				// no separator.
				if(JsonHelper.get(sa, "scaleAssessName")!=null){
					txt = JsonHelper.get(sa, "scaleAssessName")+ txt;
				}
				
				tv1.setText(txt);
				tv1.setVisibility(View.VISIBLE);
				isHasData = true;
			}else{
				tv1.setVisibility(View.GONE);
			}
			if(JsonHelper.get(sa, "remark")!=null){
				tv2.setText(""+JsonHelper.get(sa, "remark"));
				tv2.setVisibility(View.VISIBLE);
				isHasData = true;
			}else{
				tv2.setVisibility(View.GONE);
			}
			listView.addFooterView(footer);
		}
		
		if(isHasData){
			loadBt.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			loadBt.setText("暂无结果，稍后再试");
			loadBt.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Formats with the device's default locale and time zone, since the SimpleDateFormat is built
	 * with neither given.
	 */
	public static String getDateToString(long milSecond, String pattern) {
		Date date = new Date(milSecond);//将时间戳转化为date
		SimpleDateFormat format = new SimpleDateFormat(pattern);//指定时间格式
		return format.format(date);
	}
	
	/**
	 * Holds the row views of item_result; ButterKnife.bind fills the fields through the binding
	 * class, and the holder is stored as the row view's tag so recycled rows skip the lookups.
	 */
	static class ViewHolder{
		@BindView(R.id.titleTv)
		TextView titleTv;
		@BindView(R.id.imgIv)
		ImageView imgIv;
		@BindView(R.id.descView)
		RelativeLayout descView;
		@BindView(R.id.descTv1)
		TextView descTv1;
		@BindView(R.id.descTv2)
		TextView descTv2;
		@BindView(R.id.assessnameTv)
		TextView assessnameTv;
		@BindView(R.id.resultTv)
		TextView resultTv;
		@BindView(R.id.remarkTv)
		TextView remarkTv;
		
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
	
	public class Adapter extends BaseAdapter {
		private List<ResultModel> dataSource;

		/**
		 * The list is stored as given, not copied, and callers must call notifyDataSetChanged
		 * afterwards, as updateView does.
		 */
		public void setDataSource(List<ResultModel> dataSource) {
			this.dataSource = dataSource;
		}

		@Override
		public int getCount() {
			return dataSource!=null ? dataSource.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public ResultModel getData(int position){
			// Returns null instead of throwing for positions at or past the end, e.g. position 3
			// with 3 items.
			return (getCount()==0 || getCount()<=position) ? null : dataSource.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no recycled row is available, so a new item_result view and
			// holder are created; otherwise the holder comes from the tag.
			if (convertView == null) {
				
				convertView = View.inflate(parent.getContext(), R.layout.item_result, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				
				holder = (ViewHolder)convertView.getTag();
			}
			ResultModel model = getData(position);
			if(model!=null){
				holder.titleTv.setText(model.getGroupName());
				holder.resultTv.setText(model.getAssess());
				// Only groups with a stage string get the bar image, sized to the screen width
				// minus 32dp by 40dp. Each branch sets visibility explicitly because a recycled
				// row may still show the previous row's views.
				if(model.getStage()!=null){
					Bitmap bitmap = createImg(ScreenUtils.getScreenWidth()-ScreenUtils.dip2px(32), ScreenUtils.dip2px(40), model.getScore(),model.getStage());
					holder.imgIv.setImageDrawable(new BitmapDrawable(bitmap));
					holder.imgIv.setVisibility(View.VISIBLE);
					// The low and high labels under the bar appear only when lowSync is present.
					if(model.getLowSync()!=null){
						holder.descTv1.setText(model.getLowSync());
						holder.descTv2.setText(model.getHighSync());
						holder.descView.setVisibility(View.VISIBLE);
					}else{
						holder.descView.setVisibility(View.GONE);
					}
				}else{
					holder.imgIv.setVisibility(View.GONE);
					holder.descView.setVisibility(View.GONE);
				}
				
				if(model.getRemark()==null){
					holder.remarkTv.setVisibility(View.GONE);
				}else{
					holder.remarkTv.setText(model.getRemark());
					holder.remarkTv.setVisibility(View.VISIBLE);
				}
				if(model.getGroupassessName()==null){
					holder.assessnameTv.setVisibility(View.GONE);
				}else{
					holder.assessnameTv.setText(model.getGroupassessName());
					holder.assessnameTv.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}
	

	// Draws the stages as colored blocks and a marker at the score's position
	public Bitmap createImg(int w, int h,int score,String stage){
		// Seven colors are reused in order, so an eighth stage takes the first color again.
		String[] colors = {"#eae56f","#89f36f","#7ee6f1","#e67070","#215cbf","#238570","#9745c7"};
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		// stage is a comma list of ranges like 0--9 or single values like 20. A range's width
		// counts both ends, so 0--9 is 10 units, and a single value is 1 unit.
		String[] stageArr = stage.split(",");
		float min = 0;
		float max = 0;
		float originX = 0;
		String separate = "--";
		float markerHalfWidth = 5;
		float[] blockValues = new float[stageArr.length];
		for(int i=0;i<stageArr.length;i++){
			String item = stageArr[i];
			float min_tmp,max_tmp;
			if(item.contains(separate)){
				String[] arr = item.split(separate);
				min_tmp = Float.valueOf(arr[0]);
				max_tmp = Float.valueOf(arr[1]);
				blockValues[i] = max_tmp - min_tmp + 1;
				// Only the first stage sets min and only the last sets max, so the stages are
				// expected in ascending order.
				if(i==0){
					min = min_tmp;
				}
				if(i==stageArr.length-1){
					max = max_tmp;
				}
			}else{
				min_tmp = max_tmp = Float.valueOf(item);
				blockValues[i] = 1;
				if(i==0){
					min = min_tmp;
				}
				if(i==stageArr.length-1){
					max = max_tmp;
				}
			}
		}
		// Total span in units: for 0--9,10--19,20, min is 0, max is 20 and value is 21.
		float value = max - min + 1;
		for(int i=0;i<stageArr.length;i++){
		    int m = i % 7;
		    String cs = colors[m];
		    float blockValue = blockValues[i];
		    paint.setColor(Color.parseColor(cs));
		    // Blocks fill the middle three fifths of the height, using integer division of h; with
		    // w of 210, the example gives widths 100, 100 and 10.
		    RectF rect = new RectF(originX, h / 5, blockValue / value * w + originX, h / 5 * 4);
		    canvas.drawRect(rect, paint);
		    originX += blockValue / value * w;
		}
		
		// The marker sits at the end of the score's unit: score 15 in the example gives (15 - 0 +
		// 1) / 21 * 210 = 160, so the marker spans 155 to 165 over the full height.
		float pointX = (score - min + 1)/value * w;
		paint.setColor(Color.parseColor("#ec5b00"));
		// The clamps keep the 10-pixel marker inside the bitmap: score 20 gives pointX 220, so
		// right becomes 210 and left becomes 200.
		float left = (pointX - markerHalfWidth)<0 ? 0 : pointX - markerHalfWidth;
		left = left>(w - 2*markerHalfWidth) ? (w - 2*markerHalfWidth) : left;
		float right = (pointX + markerHalfWidth)>w ? w : pointX + markerHalfWidth;
		right = right<(2*markerHalfWidth) ? (2*markerHalfWidth) : right;
		RectF rect = new RectF(left, 0, right, h);
		
		canvas.drawRect(rect, paint);
		return output;
	}
	
}
