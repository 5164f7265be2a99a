/*
 * A custom Android view that keeps a list of bitmap items over an optional background. It draws
 * each item scaled, rotated and moved around its own centre, and lets the user select, drag,
 * scale-and-rotate or delete items by touch. setFourPoint rebuilds every item's plain and rotated
 * corners from corePoint, scale and degree; drawing and hit tests both read those corners. The
 * shared isSelectPosition indexes itemEntities and picks the item that gets the frame, the handles
 * and gesture edits. List order is paint order, so later items sit on top. Edits reach one
 * listener through onChange, and getAllBitmap renders the scene into a maxWidth by maxHeight
 * bitmap without the selection marks.
 */
package com.syvivel.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvivel.common.R;
import com.syvivel.common.utils.ImageUtils;
import com.syvivel.common.utils.Text2BitmapUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 贴图画板
 */
public class DrawBoardView extends View {
    /**
     * Items in paint order: index 0 is drawn first, so the last entry appears on top and is tested
     * first by the touch loops.
     */
    private List<DrawBoardView.ItemEntity> itemEntities = new ArrayList<>();
    /**
     * -1 means nothing is selected; any other value is used directly as an index into
     * itemEntities, so every change to the list must keep it in range, as the swap and delete
     * paths do.
     */
    private int isSelectPosition = -1;//选中的item
    /**
     * ARGB colour of the frame drawn around the selected item.
     */
    private int lineColor = 0xff4395ff;
    private int lineSize = 4;
    /**
     * Loaded lazily on the first draw; drawn centred on the selected item's rotated top-right
     * corner.
     */
    private Bitmap bitmapDragIcon;
    private Bitmap bitmapDeleteIcon;
    /**
     * Half of this width is the touch radius for both handles in onTouchEvent; it stays 0 until
     * the first draw loads the icons.
     */
    private int bitmapDragIconWidth;
    private int bitmapDeleteIconWidth;
    /**
     * Set on ACTION_DOWN and read by MOVE and UP; 0 covers a touch on empty space or a touch that
     * only switched the selection.
     */
    private int touchType = 0;// touchDown  1:移动图片  2：放大、缩小图片  3：删除图片
    /**
     * Drawn at 0,0 without scaling, so setBgImg stores it already fitted to the view size.
     */
    public Bitmap bgBitmap;
    /**
     * Set by setBgImg; addItem(TxtEntity) uses it as the text wrap width, and getAllBitmap as the
     * export size, where Bitmap.createBitmap rejects a size of 0.
     */
    public int maxWidth;
    public int maxHeight;
    private OnDBVChangeListener onDBVChangeListener;

    public DrawBoardView(Context context) {
        this(context, null);
    }

    public DrawBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Passes true so the selection frame and handles are painted on screen.
        drawBitmap(canvas, true);

    }

    /**
     * 绘制
     */
    private void drawBitmap(Canvas canvas, boolean isDrawChoose) {
        // The icons are decoded once and cached in fields; later draws reuse them.
        if (bitmapDragIcon == null) {
            bitmapDragIcon = ImageUtils.drawable2Bitmap(getContext(), R.drawable.ic_move);
            bitmapDragIconWidth = bitmapDragIcon.getWidth();
        }
        if (bitmapDeleteIcon == null) {
            bitmapDeleteIcon = ImageUtils.drawable2Bitmap(getContext(), R.drawable.ic_delete);
            bitmapDeleteIconWidth = bitmapDragIcon.getWidth();
        }

        if (bgBitmap != null) {
            canvas.drawBitmap(bgBitmap, 0, 0, null);
        }

        for (int i = 0; i < getItemEntities().size(); i++) {
            ItemEntity entity = getItemEntities().get(i);
            if (entity.drawBoardEntity.bitmap != null) {
                // Corners are rebuilt on every frame, so changes to corePoint, scale or degree
                // from gestures show up without any extra call.
                entity = setFourPoint(entity);
                float imgHeight = entity.drawBoardEntity.bitmap.getHeight();
                float imgWidth = entity.drawBoardEntity.bitmap.getWidth();
                // The scaled size gives the rotation pivot below: half of it is the bitmap centre
                // in local coordinates.
                imgWidth *= entity.drawBoardEntity.scale;
                imgHeight *= entity.drawBoardEntity.scale;
                Bitmap bitmap = entity.drawBoardEntity.bitmap;
                Matrix matrix = new Matrix();
                // Scale, then rotate about the centre of the scaled bitmap, then translate its
                // top-left to startLT plus the 10 px margin. Example: a 200x100 bitmap at scale
                // 0.5 with corePoint (300,300) becomes 100x50; startLT is (240,265), so it lands
                // at (250,275) and its centre is on corePoint. That is the same pivot
                // obtainRoationPoint uses for the frame.
                matrix.setScale(entity.drawBoardEntity.scale, entity.drawBoardEntity.scale);
                // Java's float % keeps the sign, so a negative degree stays negative and still
                // gives the same rotation.
                matrix.postRotate(entity.drawBoardEntity.degree % 360.0f, imgWidth / 2, imgHeight / 2);//旋转图片 动作
                matrix.postTranslate(entity.drawBoardEntity.startLT.x + 10,
                        entity.drawBoardEntity.startLT.y + 10);//平移动作
                canvas.drawBitmap(bitmap, matrix, null);
                // Only the selected item gets a frame, and only for on-screen draws; getAllBitmap
                // passes false.
                if (i == isSelectPosition && isDrawChoose) {//被选中  绘制边框
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(lineColor);
                    paint.setStrokeWidth(lineSize);
                    paint.setStyle(Paint.Style.STROKE);
                    Path path = new Path();
                    path.reset();
                    // The frame joins the rotated corners, which lie 10 px outside the bitmap
                    // edges because of the margin in setFourPoint.
                    path.moveTo(entity.drawBoardEntity.stopLT.x, entity.drawBoardEntity.stopLT.y);
                    path.lineTo(entity.drawBoardEntity.stopRT.x, entity.drawBoardEntity.stopRT.y);
                    path.lineTo(entity.drawBoardEntity.stopRB.x, entity.drawBoardEntity.stopRB.y);
                    path.lineTo(entity.drawBoardEntity.stopLB.x, entity.drawBoardEntity.stopLB.y);
                    path.lineTo(entity.drawBoardEntity.stopLT.x, entity.drawBoardEntity.stopLT.y);
                    canvas.drawPath(path, paint);
                    if (bitmapDragIcon != null) {
                        // The drag handle is centred on the rotated top-right corner, where
                        // onTouchEvent tests for a scale-and-rotate touch.
                        canvas.drawBitmap(bitmapDragIcon,
                                entity.drawBoardEntity.stopRT.x - bitmapDragIcon.getWidth() / 2,
                                entity.drawBoardEntity.stopRT.y - bitmapDragIcon.getHeight() / 2, null);
                    }
                    if (bitmapDeleteIcon != null) {
                        // The delete handle is centred on the rotated top-left corner, matching
                        // the delete test in onTouchEvent.
                        canvas.drawBitmap(bitmapDeleteIcon,
                                entity.drawBoardEntity.stopLT.x - bitmapDeleteIcon.getWidth() / 2,
                                entity.drawBoardEntity.stopLT.y - bitmapDeleteIcon.getHeight() / 2, null);
                    }
                }

            }
        }
    }

    /**
     * 添加文字图片
     *
     * @param txtEntity
     */
    public void addItem(TxtEntity txtEntity) {
        // The text is rendered to a bitmap wrapped at 4/5 of maxWidth. addItem(Bitmap) then
        // selects the new last item, so isSelectPosition points at it when txtEntity is attached.
        // Exceptions are printed and nothing else is done.
        try {
            Bitmap bitmap = Text2BitmapUtils.getBitmap(txtEntity.txt, maxWidth * 4 / 5, txtEntity.fontSize, txtEntity.fontSize, txtEntity.fontColor, txtEntity.bgColor);
            addItem(bitmap);
            getItemEntities().get(isSelectPosition).txtEntity = txtEntity;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加图片
     */
    public void addItem(Bitmap bitmap) {
        // A null bitmap adds nothing and leaves the selection as it was.
        if (bitmap == null) {
            return;
        }
        //控件显示大小的一半
        float w = getWidth() / 2;
        float h = getHeight() / 2;
        //图片的真实大小
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        //缩放后的大小
        double scaleWith;//缩放后宽度
        double scaleHeight;//缩放后高度
        float scale;//比例
        // Fits the bitmap inside half the view while keeping its aspect ratio. Example: view
        // 800x600 gives w=400, h=300. A 1000x500 bitmap gives 500*400/1000=200, not over 300, so
        // scale=0.4 and it becomes 400x200. A 500x1000 bitmap gives 800, which is over 300, so
        // scale=0.3 and it becomes 150x300.
        if (bitmapHeight * w / bitmapWidth > h) {
            scale = h / bitmapHeight;
        } else {
            scale = w / bitmapWidth;
        }
        scaleWith = bitmapWidth * scale;
        scaleHeight = bitmapHeight * scale;
        try {
            // The bitmap itself is resized, so the item's scale starts at 1. If zoomImage throws,
            // the original bitmap is kept at full size.
            bitmap = ImageUtils.zoomImage(bitmap, scaleWith, scaleHeight);
        } catch (Exception e) {

        }
        ItemEntity itemEntity = new ItemEntity();
        itemEntity.drawBoardEntity.bitmap = bitmap;
        // New items start at the view centre, using integer halves of the current size.
        itemEntity.drawBoardEntity.corePoint = new Point(getWidth() / 2, getHeight() / 2);
        itemEntity = setFourPoint(itemEntity);
        getItemEntities().add(itemEntity);
        // The new item becomes the selection, and addItem(TxtEntity) depends on this.
        isSelectPosition = getItemEntities().size() - 1;
        onChange();
        invalidate();
    }

    /**
     * 修改图片
     *
     * @param position
     * @param bitmap
     */
    public void updateImg(int position, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // Centre, scale and degree are kept; only the corners are rebuilt for the new bitmap size.
        // position is not range-checked.
        getItemEntities().get(position).drawBoardEntity.bitmap = bitmap;
        getItemEntities().set(position, setFourPoint(getItemEntities().get(position)));
        onChange();
        invalidate();
    }

    /**
     * 换上一层
     */
    public void setLast() {
        if (isSelectPosition == -1) {
            return;
        }
        if (getItemEntities().size() <= 1) {
            return;
        }
        if (isSelectPosition == 0) {
            return;
        }
        // Swaps the selected item with the one before it, so it is painted one step earlier,
        // beneath its old neighbour. The selection follows it. The listener is not notified.
        DrawBoardView.ItemEntity temp = getItemEntities().get(isSelectPosition);
        getItemEntities().set(isSelectPosition, getItemEntities().get(isSelectPosition - 1));
        getItemEntities().set(isSelectPosition - 1, temp);
        isSelectPosition = isSelectPosition - 1;
        invalidate();

    }

    /**
     * 换下一层
     */
    public void setNext() {
        if (isSelectPosition == -1) {
            return;
        }
        if (getItemEntities().size() <= 1) {
            return;
        }
        if (isSelectPosition == getItemEntities().size() - 1) {
            return;
        }

        // Swaps the selected item with the one after it, so it is painted one step later, above
        // its old neighbour. The selection follows it.
        DrawBoardView.ItemEntity temp = getItemEntities().get(isSelectPosition);
        getItemEntities().set(isSelectPosition, getItemEntities().get(isSelectPosition + 1));
        getItemEntities().set(isSelectPosition + 1, temp);
        isSelectPosition = isSelectPosition + 1;
        invalidate();

    }

    /**
     * 水平翻转
     */
    public void flipHorizontal() {
        if (isSelectPosition == -1) {
            return;
        }
        // Replaces the selected bitmap with a mirrored one. The size does not change, so the
        // existing corners stay valid.
        getItemEntities().get(isSelectPosition).drawBoardEntity.bitmap = ImageUtils.flipHorizontal(getItemEntities().get(isSelectPosition).drawBoardEntity.bitmap);
        invalidate();
    }

    /**
     * 上下翻转
     */
    public void flipVertical() {
        if (isSelectPosition == -1) {
            return;
        }
        // Same as flipHorizontal but mirrors top to bottom.
        getItemEntities().get(isSelectPosition).drawBoardEntity.bitmap = ImageUtils.flipVertical(getItemEntities().get(isSelectPosition).drawBoardEntity.bitmap);
        invalidate();
    }


    /**
     * Holds one listener; a new call replaces the old one.
     */
    public void setOnDBVChangeListener(OnDBVChangeListener onDBVChangeListener) {
        this.onDBVChangeListener = onDBVChangeListener;
    }

    /**
     * Called from onChange after adding, updating and background changes, and on every touch
     * release.
     */
    public interface OnDBVChangeListener {
        void onChange(DrawBoardView drawBoardView);
    }

    /**
     * 设置背景图片   按比例缩放并调整控件大小
     */
    public void setBgImg(Bitmap bitmap, int maxSetWidth, int maxSetHeight) {
        if (bitmap == null) {
            return;
        }
        //图片的真实大小
        final float bitmapWidth = bitmap.getWidth();
        final float bitmapHeight = bitmap.getHeight();
        //缩放比例
        float scaleRate;//缩放比例
        // Fits the bitmap inside maxSetWidth x maxSetHeight while keeping its aspect ratio.
        // Example: 1200x800 into 600x600 gives 800*600/1200=400, not over 600, so scaleRate=0.5
        // and the result is 600x400.
        if (bitmapHeight * maxSetWidth / bitmapWidth > maxSetHeight) {
            scaleRate = maxSetHeight / bitmapHeight;
        } else {
            scaleRate = maxSetWidth / bitmapWidth;
        }
        float scaleWidth = bitmapWidth * scaleRate;
        float scaleHeight = bitmapHeight * scaleRate;
        // A zero fitted width, for example from maxSetWidth 0, leaves the view unchanged.
        if (scaleWidth == 0) {
            return;
        }
        //修改控件大小
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // The cast needs a RelativeLayout parent; any other LayoutParams type throws
        // ClassCastException. The view is resized to the fitted bitmap.
        layoutParams.width = (int) scaleWidth;
        layoutParams.height = (int) scaleHeight;
        setLayoutParams(layoutParams);
        // Records the fitted size for text wrapping and export.
        maxWidth = (int) scaleWidth;
        maxHeight = (int) scaleHeight;
        bgBitmap = ImageUtils.zoomImage(bitmap, scaleWidth, scaleHeight);
        onChange();
        invalidate();
    }

    /**
     * Builds the four plain corners 10 px outside the scaled bitmap around corePoint, then rotates
     * each one by degree about corePoint to get the stop corners. Example: a scaled size of 100x50
     * at (300,300) gives startLT (240,265) and startRB (360,335). It needs bitmap and corePoint
     * set. The size is cast to int before halving, so odd sizes round down.
     */
    public DrawBoardView.ItemEntity setFourPoint(DrawBoardView.ItemEntity item) {
        float imgHeight = item.drawBoardEntity.bitmap.getHeight();
        float imgWidth = item.drawBoardEntity.bitmap.getWidth();
        imgWidth *= item.drawBoardEntity.scale;
        imgHeight *= item.drawBoardEntity.scale;
        item.drawBoardEntity.startLT = new Point(item.drawBoardEntity.corePoint.x - (int) (imgWidth) / 2 - 10,
                item.drawBoardEntity.corePoint.y - (int) (imgHeight) / 2 - 10);//左上
        item.drawBoardEntity.startLB = new Point(item.drawBoardEntity.corePoint.x - (int) (imgWidth) / 2 - 10,
                item.drawBoardEntity.corePoint.y + (int) (imgHeight) / 2 + 10);//左下
        item.drawBoardEntity.startRT = new Point(item.drawBoardEntity.corePoint.x + (int) (imgWidth) / 2 + 10,
                item.drawBoardEntity.corePoint.y - (int) (imgHeight) / 2 - 10);//右上
        item.drawBoardEntity.startRB = new Point(item.drawBoardEntity.corePoint.x + (int) (imgWidth) / 2 + 10,
                item.drawBoardEntity.corePoint.y + (int) (imgHeight) / 2 + 10);//右下

        item.drawBoardEntity.stopLT = obtainRoationPoint(item.drawBoardEntity.corePoint, item.drawBoardEntity.startLT, item.drawBoardEntity.degree);
        item.drawBoardEntity.stopLB = obtainRoationPoint(item.drawBoardEntity.corePoint, item.drawBoardEntity.startLB, item.drawBoardEntity.degree);
        item.drawBoardEntity.stopRT = obtainRoationPoint(item.drawBoardEntity.corePoint, item.drawBoardEntity.startRT, item.drawBoardEntity.degree);
        item.drawBoardEntity.stopRB = obtainRoationPoint(item.drawBoardEntity.corePoint, item.drawBoardEntity.startRB, item.drawBoardEntity.degree);
        return item;
    }

    //---------------------------------触摸事件---------------------------------
    private float startX, startY;
    /**
     * Time of ACTION_DOWN, used by ACTION_UP to tell a tap from a longer press.
     */
    private long touchDownTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                touchDownTime = new Date().getTime();
                touchType = 0;
                // Handles and items are tested on press only when something is already selected;
                // otherwise the press does nothing and selection waits for ACTION_UP.
                if (isSelectPosition != -1) {//选择中状态
                    // Walks from the top-most item down, so overlapping items resolve to the one
                    // drawn last.
                    for (int i = getItemEntities().size() - 1; i >= 0; i--) {
                        if (isSelectPosition == i) {
                            // Handle tests only apply to the selected item and use a radius of
                            // half the icon width around the rotated corner: top-right means
                            // scale-and-rotate (2), top-left means delete (3).
                            if (getDisForTwoSpot(getItemEntities().get(i).drawBoardEntity.stopRT, new Point((int) startX, (int) startY))
                                    <= bitmapDragIconWidth / 2) {//点击拖动框  缩放
                                touchType = 2;
                                return true;
                            } else if (getDisForTwoSpot(getItemEntities().get(i).drawBoardEntity.stopLT, new Point((int) startX, (int) startY))
                                    <= bitmapDragIconWidth / 2) {//点击删除
                                touchType = 3;
                                return true;
                            }
                        }
                        // A press on the selected item starts a drag (1). A press on another item
                        // only selects it and leaves touchType at 0, so a quick release selects
                        // again through the tap path.
                        if (checkOnItemClick(getItemEntities().get(i), startX, startY)) {
                            if (isSelectPosition == i) {
                                touchType = 1;
                                return true;
                            }
                            isSelectPosition = i;
                            return true;
                        }
                    }
                }

                // Returning true keeps MOVE and UP events coming for this gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The change since the last handled event, because startX and startY are reset
                // after each drag step.
                float moveX = event.getX() - startX;
                float moveY = event.getY() - startY;
                if (touchType == 1) {
                    startX = event.getX();
                    startY = event.getY();
                    // Moves the centre only; the corners follow on the next draw through
                    // setFourPoint.
                    moveItem(getItemEntities().get(isSelectPosition), moveX, moveY);
                } else if (touchType == 2) {
                    Point pointCurrent = new Point((int) event.getX(), (int) event.getY());
                    Point pointStart = new Point((int) startX, (int) startY);
                    //计算缩放比例
                    float bitmapRadius = (float) Math.sqrt((getItemEntities().get(isSelectPosition).drawBoardEntity.bitmap.getWidth() / 2) * (getItemEntities().get(isSelectPosition).drawBoardEntity.bitmap.getWidth() / 2)
                            + (getItemEntities().get(isSelectPosition).drawBoardEntity.bitmap.getHeight() / 2) * (getItemEntities().get(isSelectPosition).drawBoardEntity.bitmap.getHeight() / 2));//半径
                    // Scale is absolute, not stepwise: the distance from centre to finger divided
                    // by half the diagonal of the stored bitmap. Example: a 300x400 bitmap has
                    // radius sqrt(150²+200²)=250, so a finger 375 px from the centre gives scale
                    // 1.5.
                    float currentRadius = (float) getDisForTwoSpot(getItemEntities().get(isSelectPosition).drawBoardEntity.corePoint, pointCurrent);
                    float scale = currentRadius / bitmapRadius;
                    //旋转角度
                    double a = getDisForTwoSpot(getItemEntities().get(isSelectPosition).drawBoardEntity.corePoint, pointStart);
                    double b = getDisForTwoSpot(pointStart, pointCurrent);
                    double c = getDisForTwoSpot(getItemEntities().get(isSelectPosition).drawBoardEntity.corePoint, pointCurrent);
                    // Law of cosines: a and c are the distances from the centre to the previous
                    // and current finger points, and b is the gap between those points, so this is
                    // the cosine of the angle swept at the centre.
                    double cosx = (a * a + c * c - b * b) / (2 * a * c);
                    // Rounding can push cosx just past 1 or -1, where acos returns NaN, so it is
                    // clamped; NaN from a zero distance counts as no turn.
                    if (cosx >= 1 || Double.isNaN(cosx)) {
                        cosx = 1;
                    } else if (cosx < -1) {
                        cosx = -1;
                    }
                    double radian = Math.acos(cosx);
                    float degree = (float) radianToDegree(radian);//顺时针转角绝对值
                    //判断顺时针还是逆时针
                    PointF v1 = new PointF(pointStart.x - getItemEntities().get(isSelectPosition).drawBoardEntity.corePoint.x,
                            pointStart.y - getItemEntities().get(isSelectPosition).drawBoardEntity.corePoint.y);
                    PointF v2 = new PointF(pointCurrent.x - getItemEntities().get(isSelectPosition).drawBoardEntity.corePoint.x,
                            pointCurrent.y - getItemEntities().get(isSelectPosition).drawBoardEntity.corePoint.y);
                    // The 2D cross product gives the direction. With screen y pointing down, a
                    // positive value is a clockwise turn, which matches Canvas rotation; a
                    // negative value flips the degree.
                    float determinant = v1.x * v2.y - v1.y * v2.x;
                    if (determinant < 0) {
                        degree = -degree;
                    }
                    // The angle adds up with each move and is never wrapped here; drawing applies
                    // % 360.
                    getItemEntities().get(isSelectPosition).drawBoardEntity.degree = getItemEntities().get(isSelectPosition).drawBoardEntity.degree + degree;
                    getItemEntities().get(isSelectPosition).drawBoardEntity.scale = scale;

                    // Resets the reference point so the next move measures only its own step.
                    startX = event.getX();
                    startY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                //计算按下抬起时间差
                long time = new Date().getTime();
                // A release within 300 ms of the press counts as a tap; longer presses only notify
                // and redraw.
                if (time - touchDownTime < 300) {
                    if (touchType == 3) {
                        // A tap on the delete handle removes the selected item and clears the
                        // selection so the index cannot point past the list.
                        getItemEntities().remove(isSelectPosition);
                        isSelectPosition = -1;
                    } else if (touchType != 2 && touchType != 1) {
                        // A plain tap selects the top-most item under the press point, or clears
                        // the selection if no item is hit. An empty list leaves the selection as
                        // it was.
                        for (int i = getItemEntities().size() - 1; i >= 0; i--) {
                            if (checkOnItemClick(getItemEntities().get(i), startX, startY)) {
                                isSelectPosition = i;
                                break;
                            } else {
                                isSelectPosition = -1;
                            }
                        }
                    }
                }
                // The listener is called on every release, even when nothing changed.
                onChange();
                invalidate();
                break;
        }
        return true;
    }


    //---------------------------------其他---------------------------------

    /**
     * 判断是否点击到item
     */
    private boolean checkOnItemClick(DrawBoardView.ItemEntity item, float x, float y) {
        Point point = new Point((int) x, (int) y);
        // Undoes the item's rotation by turning the touch point by -degree about the centre, then
        // tests it against the plain corner box, which includes the 10 px margin. The corners must
        // already be set by setFourPoint.
        point = obtainRoationPoint(item.drawBoardEntity.corePoint, point, -1 * item.drawBoardEntity.degree);
        int left = item.drawBoardEntity.startLT.x < item.drawBoardEntity.startLB.x ? item.drawBoardEntity.startLT.x : item.drawBoardEntity.startLB.x;
        int right = item.drawBoardEntity.startRT.x > item.drawBoardEntity.startRB.x ? item.drawBoardEntity.startRT.x : item.drawBoardEntity.startRB.x;
        int top = item.drawBoardEntity.startLT.y < item.drawBoardEntity.startRT.y ? item.drawBoardEntity.startLT.y : item.drawBoardEntity.startRT.y;
        int bottom = item.drawBoardEntity.startLB.y > item.drawBoardEntity.startRB.y ? item.drawBoardEntity.startLT.y : item.drawBoardEntity.startRB.y;
        if (point.x >= left && point.x <= right && point.y >= top && point.y <= bottom) {
            return true;
        } else {
            return false;
        }
    }

    private void moveItem(DrawBoardView.ItemEntity item, float moveX, float moveY) {
        // Changes corePoint in place; the int cast in movePoint rounds each step toward zero.
        item.drawBoardEntity.corePoint = movePoint(item.drawBoardEntity.corePoint, moveX, moveY);
        invalidate();
    }

    /**
     * 移动
     */
    private Point movePoint(Point point, float x, float y) {
        point.x = (int) (point.x + x);
        point.y = (int) (point.y + y);
        return point;
    }

    //获取某点绕某点旋转后的坐标点
    public static Point obtainRoationPoint(Point transXY, Point oldXY, float degrees) {
        // Finds the offset's polar angle, adds degrees, converts back and adds the pivot. When the
        // point equals the pivot, the pivot Point itself is returned, not a copy.
        Point pivot = new Point();
        pivot.x = oldXY.x - transXY.x;//原始位置相对于transXY距离
        pivot.y = oldXY.y - transXY.y;
        Point newXY = new Point();
        double r = Math.sqrt(pivot.x * pivot.x + pivot.y * pivot.y);
        double degreeOld = 0;//原始转角
        double pi = Math.PI;
        double pio2 = pi / 2;
        if (pivot.x == 0 && pivot.y == 0) {//不需要旋转
            return transXY;
        } else {
            // Each case gives an angle in [0, 2π) measured from +x toward +y, which is clockwise
            // on screen. Example: offset (0,-10) takes the last case, 3π/2; adding 90 degrees
            // gives 2π, so the result is (10,0). A point above the centre swings to its right.
            if (pivot.x >= 0 && pivot.y >= 0) {//第一象限
                degreeOld = Math.asin(pivot.y / r);
            } else if (pivot.x < 0 && pivot.y >= 0) {//第二象限
                degreeOld = pio2 + Math.asin(Math.abs(pivot.x) / r);
            } else if (pivot.x < 0 && pivot.y < 0) {//第三象限
                degreeOld = pi + Math.asin(Math.abs(pivot.y) / r);
            } else if (pivot.x >= 0 && pivot.y < 0) {//第四象限
                degreeOld = 3 * pio2 + Math.asin((pivot.x) / r);
            }
        }
        double degreeRadianOld = degreeToRadian(radianToDegree(degreeOld) + degrees);
        double x = Math.cos(degreeRadianOld) * r;
        double y = Math.sin(degreeRadianOld) * r;

        // Rounds to the nearest pixel before adding the pivot back.
        newXY.x = (int) Math.round(x);
        newXY.y = (int) Math.round(y);

        newXY.x = newXY.x + transXY.x;
        newXY.y = newXY.y + transXY.y;
        return newXY;
    }

    //获取两点间的距离
    public static double getDisForTwoSpot(Point startPoint, Point endPoint) {
        // Euclidean distance built from absolute coordinate differences in float.
        float startX = startPoint.x;
        float startY = startPoint.y;
        float endX = endPoint.x;
        float endY = endPoint.y;
        float distanceX;
        float distanceY;
        if (startX > endX) {
            distanceX = startX - endX;
        } else {
            distanceX = endX - startX;
        }
        if (startY > endY) {
            distanceY = startY - endY;
        } else if (startY == endY) {
            distanceY = 0;
        } else {
            distanceY = endY - startY;
        }
        return Math.sqrt(distanceX * distanceX + distanceY * distanceY);
    }
    //---------------------------------copy---------------------------------

    /**
     * 获取图片集合
     */
    public List<DrawBoardView.ItemEntity> getItemEntities() {
        // Returns the live list, not a copy; this class itself reads items only through this
        // getter.
        return itemEntities;
    }

    /**
     * 设置图片集合
     */
    public void setItemEntities(List<DrawBoardView.ItemEntity> itemEntities) {
        // Builds a fresh list of copies, so later geometry edits on either view do not affect the
        // other. Bitmaps stay shared, and the corners are rebuilt at the next draw.
        this.itemEntities = new ArrayList<>();
        for (int i = 0; i < itemEntities.size(); i++) {
            this.itemEntities.add(ItemEntity.copyItem(itemEntities.get(i)));
        }
    }

    public int getIsSelectPosition() {
        return isSelectPosition;
    }

    /**
     * No range check; the caller must pass -1 or a valid index into the current list.
     */
    public void setIsSelectPosition(int selectPosition) {
        this.isSelectPosition = selectPosition;
    }

    /**
     * 复制
     */
    public static DrawBoardView copyDrawBoardView(DrawBoardView drawBoard, DrawBoardView newDrawBoard) {
        // Copies items, background reference, sizes and selection into the target and returns it.
        // It neither redraws nor changes layout params.
        newDrawBoard.setItemEntities(drawBoard.getItemEntities());
        newDrawBoard.bgBitmap = drawBoard.bgBitmap;
        newDrawBoard.maxWidth = drawBoard.maxWidth;
        newDrawBoard.maxHeight = drawBoard.maxHeight;
        newDrawBoard.setIsSelectPosition(drawBoard.getIsSelectPosition());
        return newDrawBoard;
    }

    /**
     * 复制
     */
    public static void setDrawBoardView(DrawBoardView drawBoard, DrawBoardView newDrawBoard) {
        // Same copy as copyDrawBoardView, followed by a redraw of the target.
        newDrawBoard.setItemEntities(drawBoard.getItemEntities());
        newDrawBoard.bgBitmap = drawBoard.bgBitmap;
        newDrawBoard.setIsSelectPosition(drawBoard.getIsSelectPosition());
        newDrawBoard.maxWidth = drawBoard.maxWidth;
        newDrawBoard.maxHeight = drawBoard.maxHeight;
        newDrawBoard.invalidate();
    }


    /**
     * Renders the background and items without selection marks into a new ARGB_8888 bitmap of
     * maxWidth x maxHeight. Anything outside those bounds is cut off.
     */
    public Bitmap getAllBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        drawBitmap(canvas, false);
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * Does nothing when no listener is set.
     */
    private void onChange() {
        if (onDBVChangeListener != null) {
            onDBVChangeListener.onChange(this);
        }
    }

//-------------------------------------------------------------------------------------------------------数据类型

    /**
     * 文字信息
     */
    public static class TxtEntity {
        /**
         * Text source of a text item, stored on the item after rendering and copied field by field
         * in copyItem.
         */
        public String txt;
        public int fontSize = 6;
        /**
         * Fully transparent by default.
         */
        public int bgColor = 0x00000000;
        public int fontColor = 0xFF222222;
    }

    /**
     * 笔刷
     */
    public static class PaintBrushEntity {
        /**
         * Carried on every item and copied in copyItem.
         */
        public int type = 0;
        public int color;
        public int size;
    }

    /**
     * view展示实体类
     */
    public static class DrawBoardEntity {
        /**
         * Centre of the item in view pixels; drawing, rotation and scale gestures all pivot on it.
         */
        public Point corePoint;//中心点
        /**
         * Multiplies the stored bitmap size at draw time.
         */
        public float scale = 1;
        /**
         * Clockwise degrees that keep adding up through rotate gestures.
         */
        public float degree = 0;//角度
        public Bitmap bitmap;
        ////绘制点
        public Point startLT;//左上
        /**
         * The start corners are plain corners 10 px outside the scaled bitmap, used for hit tests.
         */
        public Point startLB;//左下
        public Point startRT;//右上
        public Point startRB;//右下
        //旋转后的四角
        public Point stopLT;
        /**
         * The stop corners are the start corners rotated by degree about corePoint, used for the
         * frame and the handles.
         */
        public Point stopLB;
        public Point stopRT;
        public Point stopRB;
    }

    /**
     * 子view时
     */
    public static class ItemEntity {
        public DrawBoardEntity drawBoardEntity = new DrawBoardEntity();
        public PaintBrushEntity paintBrushEntity = new PaintBrushEntity();
        public TxtEntity txtEntity;

        /**
         * Copies centre as a new Point, scale, degree, brush values and text fields into new
         * objects. The bitmap reference is shared, and the corners stay null until setFourPoint
         * runs.
         */
        public static ItemEntity copyItem(ItemEntity item) {
            ItemEntity newItem = new ItemEntity();
            newItem.drawBoardEntity.corePoint = new Point(item.drawBoardEntity.corePoint.x , item.drawBoardEntity.corePoint.y);//中心点
            newItem.drawBoardEntity.scale = item.drawBoardEntity.scale ;
            newItem.drawBoardEntity.degree = item.drawBoardEntity.degree ;//角度
            newItem.drawBoardEntity.bitmap = item.drawBoardEntity.bitmap ;

            newItem.paintBrushEntity.type = item.paintBrushEntity.type ;
            newItem.paintBrushEntity.color = item.paintBrushEntity.color ;
            newItem.paintBrushEntity.size = item.paintBrushEntity.size ;

            if(item.txtEntity != null) {
                newItem.txtEntity= new TxtEntity();
                newItem.txtEntity.txt = item.txtEntity.txt ;
                newItem.txtEntity.fontSize = item.txtEntity.fontSize ;
                newItem.txtEntity.bgColor = item.txtEntity.bgColor ;
                newItem.txtEntity.fontColor = item.txtEntity.fontColor ;
            }
            return newItem;
        }
    }

    /**
     * Converts degrees to radians; obtainRoationPoint uses it with radianToDegree to add a degree
     * offset to a radian angle.
     */
    public static double degreeToRadian(double angle) {
        return angle * Math.PI / 180.0;
    }

    public static double radianToDegree(double angle) {
        return angle * 180.0 / Math.PI;
    }
}
