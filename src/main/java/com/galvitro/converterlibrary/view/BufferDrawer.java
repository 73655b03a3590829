/*
 * Draws video frame buffers through a texture renderer chosen by projection type, passing each
 * frame its tilt and yaw corrections. The first constructor parses raw tilt, gyro and
 * frame-timestamp bytes. When both tilt and gyro data are present and top/bottom correction is
 * requested, setup integrates the gyro rates into one yaw angle per gyro sample and resamples
 * those angles at each frame timestamp into mYawAngleList. drawBuffer then looks up the frame's
 * yaw and zenith by frame index and hands them to the renderer. The renderer is built and
 * initialized during construction and freed by release().
 */
package com.galvitro.converterlibrary.view;

import com.galvitro.converterlibrary.utils.DualfishUVMappingBuffer;
import com.galvitro.converterlibrary.utils.FrameTimestampDatas;
import com.galvitro.converterlibrary.utils.GyroData;
import com.galvitro.converterlibrary.utils.GyroSensorDatas;
import com.galvitro.converterlibrary.utils.Quaternion;
import com.galvitro.converterlibrary.utils.QuaternionSensorData;
import com.galvitro.converterlibrary.utils.TiltDatas;
import com.galvitro.converterlibrary.utils.Vector3;
import com.galvitro.converterlibrary.utils.Zenith;
import com.galvitro.providerlibrary.common.values.ProjectionType;
import com.galvitro.providerlibrary.common.values.Size;
import com.galvitro.providerlibrary.common.values.VideoTopBottomCorrection;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BufferDrawer {
    private DualfishUVMappingBuffer mUVMappingBuffer;
    private BufferTextureRenderer mTextureRender;
    private TiltDatas mTiltDatas;
    private TiltDatas mTiltTimestampCorrectionDatas;
    private GyroSensorDatas mGyroDatas;
    private FrameTimestampDatas mFrameTimestampDatas;
    /**
     * Yaw angle per video frame, in radians, filled by generateYawDataList; created empty only
     * when gyro bytes are given, otherwise null.
     */
    private ArrayList<Double> mYawAngleList;

    private Size mTargetSize;
    private Size mInputSize;

    private VideoTopBottomCorrection mVideoTopBottomCorrection;

    private static final double frequencyGyroSampling = 200.0f;//Hz
    private static final double frequencySampling = 30.0f;//Hz
    private static final double frequencyCutOff = 0.1;//Hz

    /**
     * Tilt bytes enable zenith lookup, the second tilt set also needs frame timestamps, and gyro
     * bytes add the yaw list; each null array just leaves its fields null.
     */
    public BufferDrawer(ProjectionType projectionType, DualfishUVMappingBuffer mUVMappingBuffer, byte[] rowTiltDatas, byte[] rowGyroDatas, byte[] frameTimestampDatas, Size mInputSize, Size mTargetSize, VideoTopBottomCorrection videoTopBottomCorrection) {
        this.mUVMappingBuffer = mUVMappingBuffer;
        mVideoTopBottomCorrection = videoTopBottomCorrection;

        if (rowTiltDatas!=null) {
            mTiltDatas = new TiltDatas(rowTiltDatas);
            if (frameTimestampDatas!=null){
                mFrameTimestampDatas = new FrameTimestampDatas(frameTimestampDatas);
                mTiltTimestampCorrectionDatas = new TiltDatas(mTiltDatas,mFrameTimestampDatas);
            }
        }

        if (rowGyroDatas!=null){
            mGyroDatas = new GyroSensorDatas(rowGyroDatas);
            mYawAngleList = new ArrayList<Double>();
        }

        // Both sizes must be assigned before setup, which reads them to build the renderer.
        this.mTargetSize = mTargetSize;
        this.mInputSize = mInputSize;

        setup(projectionType);
    }

    /**
     * Keeps no tilt, gyro or yaw data, so the three-argument drawBuffer passes zero yaw and a null
     * zenith on this path.
     */
    public BufferDrawer(ProjectionType projectionType, byte[] rowQuaternionSensorDatas, Size mInputSize, Size mTargetSize) {
        if (rowQuaternionSensorDatas!=null) {
            QuaternionSensorData mQuaternionSensorData = new QuaternionSensorData(rowQuaternionSensorDatas);
            this.mTargetSize = mTargetSize;
            this.mInputSize = mInputSize;

            setup(projectionType,mQuaternionSensorData);
        }
    }

    /**
     * Nulling the field makes a second call a no-op; drawBuffer must not run afterwards because it
     * dereferences the renderer.
     */
    public void release(){
        if (mTextureRender != null) {
            mTextureRender.release();
        }
        mTextureRender = null;
    }

    /**
     * Draw a video buffer to surface with stabilization corrections
     *
     * @param buffer video buffer
     * @param index  frame index
     * @param frameTimestamp  frameTimestamp
     */
    public void drawBuffer(ByteBuffer buffer, int index, long frameTimestamp) {
        // Zero yaw and a null zenith are used when there is no tilt data, the index is past the
        // yaw list, or either zenith lookup gives null.
        double yawAngle = 0.0;
        Vector3 correctionZenithVec = null;
        if (mTiltDatas!=null) {
            // The yaw list can be shorter than the frame count, or empty when frame timestamps
            // were missing, so out-of-range indices keep yaw at 0.
            if (mYawAngleList!=null && index<mYawAngleList.size()) {
                yawAngle = mYawAngleList.get(index);
            }

            Zenith zenith = mTiltDatas.getZenith(index);
            Zenith correctionZenith = mTiltTimestampCorrectionDatas != null ? mTiltTimestampCorrectionDatas.getZenith(index) : null;
            // Only the vector from the tilt data built with frame timestamps reaches the renderer;
            // the plain zenith is read just for the log line.
            if (correctionZenith != null && zenith != null) {
                correctionZenithVec = correctionZenith.getTiltVec();
                Vector3 zenithVec = zenith.getTiltVec();
                if (correctionZenithVec != null && zenithVec != null) {
                    Timber.tag("Stabilize").d("zenith = [%f, %f, %f] correctionZenith = [%f, %f, %f], angle = %f", zenithVec.getX(), zenithVec.getY(), zenithVec.getZ(), correctionZenithVec.getX(), correctionZenithVec.getY(), correctionZenithVec.getZ(), yawAngle);
                }
            }

        }
        mTextureRender.drawFrame(buffer, correctionZenithVec, yawAngle);

    }

    /**
     * Passes only the frame index, so any per-frame correction is left to the renderer.
     */
    public void drawBuffer(ByteBuffer buffer, int index) {
        mTextureRender.drawFrame(buffer,index);
    }

    private void setup(ProjectionType projectionType) {

        // Stays false unless both tilt and gyro data exist, so tilt data alone never sets reversal
        // on the renderers.
        boolean reverseVdst = false;
        try {
            if (mTiltDatas!=null && mGyroDatas !=null) {
                reverseVdst = mTiltDatas.isReverseVdst();
                // Yaw angles are computed only for these two modes; otherwise mYawAngleList stays
                // empty and every frame draws with zero yaw.
                if (mVideoTopBottomCorrection == VideoTopBottomCorrection.APPLY || mVideoTopBottomCorrection == VideoTopBottomCorrection.APPLY_FIXED_DIRECTION) {
                    generateYawDataList(reverseVdst,mTiltDatas.isFrontDirection());
                }
            }
            // Equirectangular input gets its own renderer; other input is stitched when a UV
            // mapping exists, else drawn by the plain renderer, which gets neither output size nor
            // correction settings.
            if (projectionType == ProjectionType.EQUIRECTANGULAR) {
                mTextureRender = new BufferTextureRendereEqui(mInputSize.getWidth() ,mInputSize.getHeight() ,mTargetSize.getWidth() ,mTargetSize.getHeight() ,reverseVdst ,mVideoTopBottomCorrection);
            } else {
                if (mUVMappingBuffer != null) {
                    mTextureRender = new BufferStitchTextureRenderer(mInputSize.getWidth() ,mInputSize.getHeight() ,mTargetSize.getWidth() ,mTargetSize.getHeight() ,mUVMappingBuffer ,reverseVdst ,mVideoTopBottomCorrection);
                } else {
                     mTextureRender = new BufferTextureRenderer(mInputSize.getWidth() ,mInputSize.getHeight());
                }
            }
            // initialize runs once, right after construction and before any drawFrame call.
            mTextureRender.initialize();
        } catch (Exception e) {
            // Failures are logged and rethrown, so they reach the constructor's caller.
            Timber.e(e);
            throw e;
        }
    }

    private void setup(ProjectionType projectionType, QuaternionSensorData mQuaternionSensorData) {
        try {
            if (projectionType == ProjectionType.EQUIRECTANGULAR) {
                // Quaternion data goes straight to the equirectangular renderer instead of being
                // turned into zenith and yaw values here.
                mTextureRender = new BufferTextureRendereEqui(mInputSize.getWidth() ,mInputSize.getHeight() ,mTargetSize.getWidth() ,mTargetSize.getHeight() ,mQuaternionSensorData);
            }
            mTextureRender.initialize();
        } catch (Exception e) {
            Timber.e(e);
            throw e;
        }
    }

    /**
     * Integrates the gyro data into yaw angles aligned to the tilt data,
     * then resamples them at the frame timestamps into mYawAngleList.
     */
    private void generateYawDataList(boolean vdstReverse, boolean isFrontDirection){
        // The reference axis is +Z normally and -Z when reversed; tilt vectors are rotated against
        // it, and stored angles are negated when reversed.
        Vector3 baseVector;
        if (!vdstReverse) {
            baseVector = new Vector3(0.0f, 0.0f, 1.0f);
        } else {
            baseVector = new Vector3(0.0f, 0.0f, -1.0f);
        }
        List<Double> angleList = new ArrayList<>();
        boolean isFirst = true;
        long gyroPrev = 0;
        int indexQuaternion = 0;
        int indexTilt = 0;
        int indexTimestamp = 0;
        long nextTiltTimestamp = 0;
        // Tracked heading vector, starting on the Y axis and advanced by gyro integration on every
        // sample after the first.
        Vector3 vec = new Vector3(0.0f,1.0f,0.0f);
        Vector3 prevVec = null;
        // Rotation built from the current tilt direction and the base axis, recomputed from each
        // tilt sample that is consumed.
        Quaternion quaternion = new Quaternion(baseVector,0.0);


        Timber.tag("Stabilize").d("AngleCalcStart");

        double baseAngle = 0.0;
        double baseAngleVdst = 0.0;
        Zenith mZenith;
        double lastAngle = 0.0;
        // Running multiple of 2*PI that keeps the angle series continuous when atan2 wraps around.
        double offset = 0;

        while(indexQuaternion < mGyroDatas.getSize()) {
            GyroData mGyroData = mGyroDatas.getData(indexQuaternion);
            long gyroTimestamp = mGyroData.getTimestamp();
            // The first gyro sample only seeds the rotation from tilt sample 0 and leaves vec at
            // (0,1,0); at least two tilt samples are needed, since the next timestamp is read from
            // index 1.
            if (isFirst) {
                mZenith = mTiltDatas.getZenith(indexTilt);
                Vector3 zenithVec = mZenith.getTiltVec();
                double zX = zenithVec.getX();
                double zY = zenithVec.getY();
                double zZ = zenithVec.getZ();
                // Y and Z are swapped, the same swap the gyro rate vector gets below, so both are
                // expressed in one frame.
                Vector3 tiltVec = new Vector3(zX,zZ,zY);
                tiltVec = tiltVec.normalize();
                Vector3 a = tiltVec.cross(baseVector);
                // A zero cross product leaves no rotation axis, so a zero-angle rotation about Y
                // is used instead.
                if (a.length() == 0.0) {
                    a = new Vector3(0.0f,1.0f,0.0f);
                    quaternion = new Quaternion(a,0.0);
                } else {
                    a = a.normalize();
                    // Angle between the unit tilt vector and the base axis; for example, tilt
                    // (1,0,0) against base (0,0,1) gives acos(0) = PI/2.
                    double theta = Math.acos(tiltVec.dot(baseVector));
                    quaternion = new Quaternion(a, theta);
                }
                indexTilt++;
                nextTiltTimestamp = mTiltDatas.getZenith(indexTilt).getTimestamp();
            } else {
                Vector3 av = mGyroData.getVec();
                double vx = av.getX();
                double vy = av.getZ();
                double vz = av.getY();
                double dT;
                // The gap is divided by 10^9, nanoseconds to seconds; for example, 5,000,000 ns
                // gives dT = 0.005 s.
                long dt = gyroTimestamp - gyroPrev;
                dT = ((double)dt)/1000.0/1000.0/1000.0;

                // One explicit Euler step of dv/dt = v x w: each component adds the cross product
                // of the previous vector and the angular rate, times dT.
                double nXX = prevVec.getX()+(prevVec.getY()*vz-prevVec.getZ()*vy)*dT;
                double nYY = prevVec.getY()+(prevVec.getZ()*vx-prevVec.getX()*vz)*dT;
                double nZZ = prevVec.getZ()+(prevVec.getX()*vy-prevVec.getY()*vx)*dT;
                vec = new Vector3(nXX,nYY,nZZ);
            }


            // At most one tilt sample is consumed per gyro sample, once the gyro clock reaches its
            // timestamp; after the last tilt sample the rotation stays fixed.
            if(gyroTimestamp>= nextTiltTimestamp && indexTilt < mTiltDatas.getSize()) {
                Zenith newZenithDatas = mTiltDatas.getZenith(indexTilt);

                double zX = newZenithDatas.getTiltVec().getX();
                double zY = newZenithDatas.getTiltVec().getY();
                double zZ = newZenithDatas.getTiltVec().getZ();

                Vector3 tiltVec = new Vector3(zX,zZ,zY);
                tiltVec = tiltVec.normalize();
                double theta;

                Vector3 a = tiltVec.cross(baseVector);
                if (a.length() == 0.0) {
                    a = new Vector3(0.0f,1.0f,0.0f);
                    quaternion = new Quaternion(a,0.0);
                }else {
                    a = a.normalize();
                    theta = Math.acos(tiltVec.dot(baseVector));
                    quaternion = new Quaternion(a, theta);
                }
                indexTilt++;
                // The guard stops a read past the final tilt sample; nextTiltTimestamp then keeps
                // its last value.
                if (indexTilt < mTiltDatas.getSize()) {
                    nextTiltTimestamp = mTiltDatas.getZenith(indexTilt).getTimestamp();
                }

            }

                // Rotates the heading vector by the current tilt rotation, then takes its heading
                // in the X/Y plane with Y negated.
                Vector3 temp = quaternion.toMatrix().multi(vec);

                double angle = Math.atan2(-temp.getY(), temp.getX());

                // The first sample sets the zero reference, so the first output is always 0.
                if (isFirst) {
                    baseAngle = angle;
                    lastAngle = baseAngle;
                }

                // Unwrap jumps across the +-PI boundary
                double angleDelta = angle - lastAngle;
                // A jump beyond 5*PI/3 either way counts as a wrap, not motion; for example, 3.1
                // to -3.1 gives -6.2, so offset grows by 2*PI. lastAngle is updated only in APPLY
                // mode, so in other modes the delta is measured against the first angle.
                if (angleDelta > Math.PI * 5.0 / 3.0) {
                    offset -= Math.PI * 2;
                } else if (angleDelta < -Math.PI * 5.0 / 3.0) {
                    offset += Math.PI * 2;
                }

                double angleOutValue;
                // In APPLY mode each output subtracts the running sum of earlier outputs divided
                // by the fixed constant, pulling a held angle back toward zero. For example, if
                // angle + offset - baseAngle holds at 0.1 and the sum is 0, the output is 0.1; on
                // the next sample it is about 0.1 - 0.1/318.31 = 0.09969.
                if (mVideoTopBottomCorrection == VideoTopBottomCorrection.APPLY) {
                    angleOutValue = angle + offset - baseAngle - baseAngleVdst / 318.3098861837907;
                    baseAngleVdst += angleOutValue;
                    lastAngle = angle;
                } else {
                    angleOutValue = angle + offset - baseAngle;
                }
                // One entry is stored per gyro sample, negated when reversed, so angleList indices
                // match gyro indices.
                if (!vdstReverse) {
                    angleList.add(angleOutValue);
                } else {
                    angleList.add(-angleOutValue);
                }
            Timber.tag("Stabilize").d("Index %d angleOutValue: %f",indexQuaternion,angleOutValue);

            indexQuaternion++;
            isFirst = false;
            prevVec = vec;
            gyroPrev = gyroTimestamp;
        }
        Timber.tag("Stabilize").d("AngleCalcEnd");

        // Without frame timestamps the per-frame list stays empty.
        if (mFrameTimestampDatas == null) {
            return;
        }
        double angleNew = 0.0;
        double baseFrameAngleNew = 0.0;
        // indexTimestamp is never reset, so frame timestamps must be non-decreasing for each frame
        // to find its gyro interval; each search resumes where the last one stopped.
        for (int i =0 ; i < mFrameTimestampDatas.getSize() ; i++){
            long frameTimestamp = mFrameTimestampDatas.getData(i);
            while(indexTimestamp < mGyroDatas.getSize()) {
                // A frame earlier than the first gyro sample takes that sample's angle.
                if (indexTimestamp == 0) {
                    if (frameTimestamp < mGyroDatas.getData(indexTimestamp).getTimestamp()) {
                        angleNew = angleList.get(indexTimestamp);
                        break;
                    }
                } else if (mGyroDatas.getData(indexTimestamp-1).getTimestamp()<=frameTimestamp && frameTimestamp<mGyroDatas.getData(indexTimestamp).getTimestamp()){
                        long offsetDeltaFromNear = frameTimestamp - mGyroDatas.getData(indexTimestamp-1).getTimestamp();
                        long frameDeltaBetweenFrames = mGyroDatas.getData(indexTimestamp).getTimestamp() - mGyroDatas.getData(indexTimestamp-1).getTimestamp();
                        double angledelta = angleList.get(indexTimestamp) - angleList.get(indexTimestamp-1);
                        if (frameDeltaBetweenFrames != 0) {
                            angleNew = angleList.get(indexTimestamp-1) + angledelta * offsetDeltaFromNear / frameDeltaBetweenFrames;
                        } else {
                            angleNew = angleList.get(indexTimestamp-1);
                        }
                    break;
                }
                // A frame later than the last gyro sample ends the loop with no match, so angleNew
                // keeps the previous frame's value, or 0.0 if there is none.
                indexTimestamp++;
            }

            // The first frame's angle becomes the zero point for all frames.
            if (i == 0) {
                baseFrameAngleNew = angleNew;
            }
            // PI is added exactly when the reversal flag equals the front-direction flag, turning
            // the yaw by half a turn.
            if (!vdstReverse)  {
                if (isFrontDirection) {
                    mYawAngleList.add(angleNew - baseFrameAngleNew);
                } else {
                    mYawAngleList.add(angleNew - baseFrameAngleNew+Math.PI);
                }
            }else{
                if (isFrontDirection) {
                    mYawAngleList.add(angleNew - baseFrameAngleNew+Math.PI);
                } else {
                    mYawAngleList.add(angleNew - baseFrameAngleNew);
                }
            }
            Timber.tag("Stabilize").d("YawListIndex = %d angleIndex = %d Value: %f",i,indexTimestamp,(angleNew - baseFrameAngleNew));

        }
    }

    /**
     * Returns the field itself, not a copy; it is null when no gyro data was given.
     */
    public ArrayList<Double> getYawAngleList(){
        return mYawAngleList;
    }
}
