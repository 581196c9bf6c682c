/*
 * Shows a paged grid of songs from an HTTP list service, filtered by the type and path in the
 * launching intent. onCreate binds the grid to an adapter and runs the first QueryMusicListTask.
 * The grid's page listener runs another task whenever it asks for more items, but only while the
 * last page came back full. Each task builds the query URL and fetches and parses the reply in the
 * background, then appends the rows and redraws on the main thread. Tapping a song passes its id,
 * with the same type and path, to AdcDownHelper to start playback.
 */
package cn.com.peltetix.htapad.imeiPlayer;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.imeiPlayer.adapter.MusicListAdapter;
import cn.com.peltetix.htapad.imeiPlayer.config.HTTPConfig;
import cn.com.peltetix.htapad.imeiPlayer.model.MusicInfo;
import cn.com.peltetix.htapad.imeiPlayer.webHelper.AdcDownHelper;
import cn.com.peltetix.htapad.imeiPlayer.widget.IPageList;
import cn.com.peltetix.htapad.imeiPlayer.widget.PageGridView;

import java.util.ArrayList;
import java.util.List;

public class MusicListActivity extends Activity {
	
	public PageGridView gvSongs;
	public ImageView btBack;
	public List<MusicInfo> songs = new ArrayList<MusicInfo>();
	public MusicListAdapter songAdapter;
	private ProgressBar mProgressBar;
	private int type = 1;
	private String path;
	
	/**
	 * pageNo is the 1-based page requested next; refresh stays true while the last page was full,
	 * meaning more rows may follow.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	private boolean refresh = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.imei_music_list);
		super.onCreate(savedInstanceState);
		
		// The intent must carry type as a string of digits; a missing extra or non-numeric text
		// makes parseInt throw, so the activity fails in onCreate.
		type = Integer.parseInt(getIntent().getStringExtra("type"));
		path = getIntent().getStringExtra("path");
		
		btBack = (ImageView)findViewById(R.id.iv_title_back);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mProgressBar.setVisibility(View.INVISIBLE);
		btBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		
		gvSongs = (PageGridView)findViewById(R.id.gv_music_list);
		songAdapter = new MusicListAdapter(this, songs);
		gvSongs.setAdapter(songAdapter);
		gvSongs.setHorizontalSpacing(10);
		gvSongs.setVerticalSpacing(10);
		gvSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// The song id is read from the adapter's item at the tapped position.
				AdcDownHelper.getPlayMusic(songAdapter.getItem(position).getSongId(), 0, type, path);
				Toast.makeText(MusicListActivity.this, "开始播放...", Toast.LENGTH_SHORT).show();
			}
		});
		gvSongs.startLoad();
		gvSongs.setOnPageListener( new IPageList.OnPageListener() {

	            @Override
	            public void onLoadMoreItems() {
	               if(refresh){
		               // pageNo is raised before the task starts, so the task reads the new
		               // number; after a full first page this requests page 2.
		               pageNo = pageNo + 1;
		               new  QueryMusicListTask().execute();
	               }else{
	            	   // After a short page no request is made and the grid is told to finish
	            	   // loading.
	            	   gvSongs.finishLoading(true);
	               }
	            }
	            
	            
	        });
		
		// First page request, with pageNo still 1.
		new QueryMusicListTask().execute();
	    	
	    }
	
	/**
	 * Fetches page pageNo of pageSize songs; onPostExecute appends them to the adapter's list and
	 * redraws the grid.
	 */
	class QueryMusicListTask extends AsyncTask<Void, Void, BaseReturn>{
		/** The page fetched, added to the adapter's list on the main thread in onPostExecute. */
		private List<MusicInfo> pageRows;

		@Override
		protected void onPreExecute() {
			
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected BaseReturn doInBackground(Void... params) {
			
			StringBuffer urlSB = new StringBuffer(HTTPConfig.url_musicList);
			urlSB.append("?page_size=" + pageSize);
			urlSB.append("&page_no=" + pageNo);
			urlSB.append("&type=" + type);
			// The path is encoded as one query value, so spaces, '&' or Chinese text keep it whole.
			urlSB.append("&path=" + Uri.encode(path));
			Log.e("---musicLisg", ";" + urlSB.toString());
			BaseReturn baseReturn = XMLDataGetter.doGetHttpRequest(urlSB.toString());
			// On a failed request nothing is parsed and pageRows stays null, so onPostExecute adds
			// no rows.
			if (baseReturn.getCode() == BaseReturn.SUCCESS) {
				try {
					List<MusicInfo> list = MyApplication.getInstance().xmlParser.parserMusicList(baseReturn, "simple_music");
					// An empty page leaves refresh as it was.
					if(list.size() > 0){
						// a full page means more items may follow
						if (list.size() % pageSize == 0) {
							refresh = true;
						} else {
							// With pageSize 20, a page of 13 rows leaves a remainder, so refresh
							// becomes false and onLoadMoreItems stops requesting pages.
							refresh = false;
						}
						pageRows = list;
					}
				} catch (Exception e) {
					// A parse failure is only printed; pageRows stays null and refresh keeps its
					// previous value.
					e.printStackTrace();
				}
			}
			return baseReturn;
		}
		
		@Override
		protected void onPostExecute(BaseReturn result) {
			mProgressBar.setVisibility(View.INVISIBLE);
			if (pageRows != null) {
				songAdapter.list.addAll(pageRows);
			}
			// The redraw is skipped while songs is still empty.
			if(songs.size() > 0){
				songAdapter.notifyDataSetChanged();
			}
			
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
