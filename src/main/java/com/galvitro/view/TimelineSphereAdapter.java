/*
 * Binds timeline rows to one shared sphere layout in which each row type owns a child container
 * and the others are hidden. Image rows get a TimelineTextureView whose TextureViewRenderer is
 * created on first use and pointed at the new file when the view is recycled. Every view given a
 * renderer is kept in a list so onPause and onResume can be forwarded to it. Favorite, delete,
 * share and tap handlers are attached on each bind and report to the OnTimelineAdapterListener.
 * The select mode and the checked-path map set from outside decide how the check overlay and
 * buttons look on the next bind.
 */
package com.galvitro.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.db.DBAdapter;
import com.galvitro.dualfisheye.MovieConvertBlackList;
import com.galvitro.entity.Photo;
import com.galvitro.eventlistener.OnTimelineAdapterListener;
import com.galvitro.opengl.TextureViewRenderer;
import com.galvitro.thetatexturelibrary.GLTextureView;
import com.galvitro.util.FirebaseTracking;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import timber.log.Timber;

public class TimelineSphereAdapter extends ArrayAdapter<TimelineListRow> {

    /**
     * Maps each concrete row class to the id of the container that draws it; getView shows the one
     * whose key equals the row's exact class and hides the rest, so a row class with no entry here
     * ends up with every container hidden.
     */
    private static final Map<Class, Integer> VIEWS = Collections.unmodifiableMap(
            new HashMap<Class, Integer>() {{
                put(TimelineListRow.Image.class, R.id.view_container);
                put(TimelineListRow.CaptureDate.class, R.id.timeline_file_date);
                put(TimelineListRow.Padding.class, R.id.timeline_padding);
            }});

    private DBAdapter dbAdapter;
    private LayoutInflater layoutInflater;
    /**
     * Every texture view this adapter gave a renderer, kept so onPause and onResume reach them;
     * entries are only ever added.
     */
    private List<TimelineTextureView> timelineViews = new ArrayList<>();
    /**
     * Paths of checked items from setCheckedThumbMap; only its keys are read, and null means
     * nothing is checked.
     */
    private Map<String, Integer> checkedThumbMap;
    /**
     * Written on each bind of a video row, so this and imageWidth hold the file and decoded width
     * from the latest such bind.
     */
    protected File file;
    protected int imageWidth;
    private boolean isSelectMode = false;
    private OnTimelineAdapterListener listener;

    public TimelineSphereAdapter( Context context, int resource, List<TimelineListRow> listRows ) {
        super(context, resource, listRows);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dbAdapter = new DBAdapter(context);
    }

    /**
     * Inflates a fresh row layout with no parent, tied to no position.
     */
    public View getView() {
        return layoutInflater.inflate(R.layout.adapter_timeline_sphere, null);
    }

    @Override
    public View getView( final int position, View view, ViewGroup parent ) {
        final TimelineListRow listRow = getItem( position );

        // A recycled view already holds the layout and possibly a renderer, which the binding
        // below reuses.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_timeline_sphere, null);
        }

        for (Class<?> c : VIEWS.keySet()) {
            view.findViewById( VIEWS.get( c ) ).setVisibility( listRow.getClass() == c ? View.VISIBLE : View.GONE );
        }

        TextureViewRenderer textureViewRenderer = null;

        if (view == null) {
            if (listRow instanceof TimelineListRow.Image) {
                TimelineListRow.Image timelineImage = (TimelineListRow.Image) listRow;

                TimelineTextureView glTextureView = view.findViewById(R.id.glTimelineView);
                glTextureView.setVersion(GLTextureView.GLESVersion.OpenGLES20);
                textureViewRenderer = new TextureViewRenderer(timelineImage.getImageFile());
                glTextureView.setRenderer(textureViewRenderer);

                timelineViews.add(glTextureView);

            } else if (listRow instanceof TimelineListRow.CaptureDate) {
                TimelineListRow.CaptureDate listRowDate = (TimelineListRow.CaptureDate) listRow;

                TextView textView = view.findViewById(R.id.timeline_file_date);
                textView.setText(listRowDate.getCaptureDate());
            }
        } else {
            try {
                if (listRow instanceof TimelineListRow.Image) {
                    TimelineListRow.Image listRowFile = (TimelineListRow.Image) listRow;

                    TimelineTextureView glTextureView = view.findViewById( R.id.glTimelineView );
                    // A recycled view keeps its renderer; null means this view has not been bound
                    // before, so a new renderer is made and the view registered for lifecycle
                    // forwarding.
                    textureViewRenderer = glTextureView.getRenderer();
                    if (textureViewRenderer == null) {
                        glTextureView.setVersion( GLTextureView.GLESVersion.OpenGLES20 );
                        textureViewRenderer = new TextureViewRenderer( listRowFile.getImageFile() );
                        glTextureView.setRenderer( textureViewRenderer );
                        timelineViews.add( glTextureView );
                    } else {
                        // Points the existing renderer at the new file, calls initCamera unless
                        // isFirstView reports true, then changeTexture loads the file; these calls
                        // can throw IOException or DataFormatException.
                        textureViewRenderer.updateInitial( listRowFile.getImageFile() );
                        if (!textureViewRenderer.isFirstView()) {
                            textureViewRenderer.initCamera();
                        }
                        textureViewRenderer.changeTexture( listRowFile.getImageFile() );
                    }

                    TextView textView = view.findViewById(R.id.timeline_file_date);

                } else if (listRow instanceof TimelineListRow.CaptureDate) {
                    TimelineListRow.CaptureDate listRowDate = (TimelineListRow.CaptureDate) listRow;

                    TextView textView = view.findViewById(R.id.timeline_file_date);
                    textView.setText(listRowDate.getCaptureDate());
                }
            } catch (IOException | DataFormatException e) {
                // On a load failure the listener gets the position and the half-bound view is
                // returned at once, skipping all button and overlay setup below.
                this.listener.onException( position );
                return view;
            }
        }

        if (listRow instanceof TimelineListRow.Image) {
            final TimelineListRow.Image image = (TimelineListRow.Image) listRow;

            final ImageButton btnFav = (ImageButton) view.findViewById(R.id.timeline_favorite); //お気に入り
            btnFav.setImageResource(image.getFavoriteIconId());

            btnFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    try {
                        // Flips the flag first, then undoes the flip if the path has no database
                        // record, so a row without a record keeps its old state.
                        image.setFavorite(!image.isFavorite());
                        Photo photo = dbAdapter.select(image.getFilePath(), null, null, null);
                        if (photo == null) {
                            image.setFavorite(!image.isFavorite());
                            return;
                        }
                        photo.setFavorite(image.isFavorite());
                        dbAdapter.save(photo);
                        // The icon is taken from the saved record rather than the row.
                        btnFav.setImageResource(photo.getFavoriteIconId());
                        // Sends an analytics event named for the direction of the change.
                        if ( image.isFavorite() ) {
                            FirebaseTracking.track(getContext(), "favorite_add", null);
                        } else {
                            FirebaseTracking.track(getContext(), "favorite_remove", null);
                        }
                    } catch ( IOException e ) {
                        Timber.e(e);
                    }
                }
            });

            ImageButton btnShare = (ImageButton) view.findViewById(R.id.timeline_share);
            ImageView imageViewVideo = (ImageView) view.findViewById( R.id.timeline_video );
            TextView textViewTime = (TextView) view.findViewById( R.id.timeline_video_playtime );
            final int time = image.getVideoPlayTime();
            // Non-video rows hide the video badge and play time and always show share.
            if (!image.isVideo()) {
                imageViewVideo.setVisibility(View.GONE);
                textViewTime.setVisibility(View.GONE);
                btnShare.setVisibility(View.VISIBLE);
            } else {
                this.file = image.getImageFile();
                // Looks the record up by file name, not the full path used by the favorite
                // handler, and falls back to JPG when none exists, which keeps share visible.
                Photo photo = dbAdapter.select(file.getName(), null, null, null);
                String objectFormat;
                if (photo == null) {
                    objectFormat = "JPG";
                } else {
                    objectFormat = photo.getObjectFormat();
                }
                // inJustDecodeBounds reads only the image header, so outWidth gives the width
                // without decoding pixels.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(this.file.getPath(), opt);
                this.imageWidth = opt.outWidth;
                // Share is made INVISIBLE, keeping its layout space, only for MP4 records whose
                // width MovieConvertBlackList.isUnavailable rejects.
                if ("MP4".equals(objectFormat) && MovieConvertBlackList.isUnavailable(this.imageWidth)) {
                    btnShare.setVisibility(View.INVISIBLE);
                } else {
                    btnShare.setVisibility(View.VISIBLE);
                }
                // Splits seconds into minutes and remainder, e.g. 125 gives m 2 and s 5, both
                // passed to the moviesphere_time_format string.
                int m = time/60;
                int s = time - (m*60);
                String strTime = String.format( getContext().getResources().getString( R.string.moviesphere_time_format ), m, s );
                imageViewVideo.setVisibility(View.VISIBLE);
                textViewTime.setVisibility(View.VISIBLE);
                textViewTime.setText(strTime);
            }


            // The spinner shows on every bind and is hidden when the renderer's create callback
            // fires.
            final ProgressBar progress = (ProgressBar) view.findViewById(R.id.load_progress);
            progress.setVisibility( View.VISIBLE );
            textureViewRenderer.setOnCreateListener(new TextureViewRenderer.onCreateListener() {
                // Created while binding, so the posted hide runs on the binding thread whatever
                // thread calls onCreate.
                Handler handler = new Handler();

                @Override
                public void onCreate() {
                    handler.post( new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility( View.INVISIBLE );
                        }
                    } );
                }
            });

            // Makes the image container square at the list's current width; a list not yet laid
            // out gives width 0.
            int viewWidth = parent.getWidth();
            FrameLayout viewContainer = view.findViewById(R.id.view_container);
            viewContainer.setLayoutParams(new FrameLayout.LayoutParams(
                    viewWidth, viewWidth));

            /* ボタン設定 */
            final ImageButton btnDelete = (ImageButton) view.findViewById(R.id.timeline_delete);//削除
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    // Delete does nothing in select mode; the button is also disabled below.
                    if (!isSelectMode) {
                        listener.onClickDelete(image.getFilePath(), position);
                    }
                }
            });

            ImageButton btnShare2 = view.findViewById(R.id.timeline_share);//シェア
            btnShare2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    if (!isSelectMode) {
                        // Climbs four parents from the pressed button and looks up the texture
                        // view there, so the renderer sent is the one currently attached to that
                        // row's layout.
                        ViewParent parent = view.getParent().getParent().getParent().getParent();
                        TimelineTextureView glTextureView = ((ViewGroup) parent).findViewById( R.id.glTimelineView );
                        TextureViewRenderer renderer = glTextureView.getRenderer();
                        listener.onClickShare( image.getImageFile(), renderer, image.isVideo() );
                    }
                }
            });

            ImageView imageViewCheckMark = view.findViewById(R.id.check_mark);
            if (isSelectMode) {
                imageViewCheckMark.setVisibility( View.VISIBLE );
            } else {
                imageViewCheckMark.setVisibility( View.INVISIBLE );
            }

            final View checkScreen = view.findViewById( R.id.check_screen );
            final ImageView checkMark = view.findViewById( R.id.check_mark );
            final View infobar = view.findViewById( R.id.timeline_sphere_infobar );
            if (isSelectMode) {
                infobar.setVisibility(View.INVISIBLE);
            } else {
                infobar.setVisibility(View.VISIBLE);
            }

            View cover = view.findViewById( R.id.check_view );
            cover.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // In select mode a tap toggles the check overlay and reports the new state;
                    // otherwise it reports a plain tap with false.
                    if (isSelectMode) {
                        if (checkScreen.getVisibility() == View.VISIBLE) {
                            checkMark.setImageResource( R.drawable.select_check_black_off );
                            checkScreen.setVisibility( View.INVISIBLE );
                            listener.onClickScreen( image.getFilePath(), position, false );
                        } else {
                            checkMark.setImageResource( R.drawable.select_check_on );
                            checkScreen.setVisibility( View.VISIBLE );
                            listener.onClickScreen( image.getFilePath(), position, true );
                        }
                    } else {
                        listener.onClickScreen( image.getFilePath(), position, false );
                    }
                }
            });

            if (this.isSelectMode) {
                btnDelete.setEnabled( false );
                btnShare2.setEnabled( false );
            } else {
                btnDelete.setEnabled( true );
                btnShare2.setEnabled( true );
            }

            // Restores the check state from the map on every bind, since a recycled view may still
            // show a previous row's overlay.
            if (this.checkedThumbMap != null && this.checkedThumbMap.containsKey(image.getFilePath())) {
                checkScreen.setVisibility( View.VISIBLE );
                checkMark.setImageResource( R.drawable.select_check_on );
            } else {
                checkScreen.setVisibility( View.INVISIBLE );
                checkMark.setImageResource( R.drawable.select_check_black_off );
            }
        }

        return view;
    }

    /**
     * 選択されたファイルリストをAdapterにセットする
     */
    public void setCheckedThumbMap( HashMap<String, Integer> checkedThumbMap ) {
        // Kept by reference, so later changes to the map show on the next bind.
        this.checkedThumbMap = checkedThumbMap;
    }

    public void setSelectMode( boolean isSelectMode ) {
        // Takes effect on the next getView of each row; nothing is redrawn here.
        this.isSelectMode = isSelectMode;
    }

    /**
     * Resumes all timeline texture views.
     */
    public void onResume() {
        for (TimelineTextureView textureView : timelineViews) {
            textureView.onResume();
        }
    }

    /**
     * Pauses all timeline texture views.
     */
    public void onPause() {
        for (TimelineTextureView textureView : timelineViews) {
            textureView.onPause();
        }
    }

    /**
     * Must be set before any load failure or button tap, since the handlers call it without a null
     * check.
     */
    public void setOnTimelineAdapterListener( OnTimelineAdapterListener listener ) {
        this.listener = listener;
    }
}
