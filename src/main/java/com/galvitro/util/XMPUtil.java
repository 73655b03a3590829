package com.galvitro.util;

import com.galvitro.entity.Xmp;
import com.galvitro.thetaexiflibrary.ExifReadException;
import com.galvitro.thetaexiflibrary.entity.JpegMarkerSegment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import timber.log.Timber;

public class XMPUtil {

    /**
     * SOI定数
     */
    private static final char SOI = (char) 0xffd8;

    /**
     * APP1定数
     */
    private static final char APP1 = (char) 0xffe1;

    /**
     * SOS定数
     */
    private static final char SOS = (char) 0xffda;

    /**
     * XMPのSINGATURE
     */
    private static final String XMP_SIGNATURE = "http://ns.adobe.com/xap/1.0/\u0000";

    /**
     * パディング領域のサイズ
     */
    private final int SPACE_PADDING = 4096;

    /**
     * パディング1行の長さ(改行を含む)
     */
    private final int SPACE_LINE_LENGTH = 128;

    /**
     * パディング1行分の空白のフォーマット
     */
    private final String PADDING_FORMAT = "%1$" + (SPACE_LINE_LENGTH - 1) + "s";

    /**
     * 改行コード(LF)
     */
    private final byte CODE_LF = 0x0a;

    /**
     * イメージデータ
     */
    private byte[] imageData;

    private Xmp xmp = null;

    private List<JpegMarkerSegment> jpegMarkerSegments = new ArrayList<>();

    public XMPUtil(File inputPath) throws IOException, ExifReadException {
        try {
            jpegMarkerSegments = jpegMarkerSegmentRead(inputPath);
        } catch (IOException e) {
            throw e;
        }
    }

    public Xmp getXmp() {
        return xmp;
    }

    /**
     * JPEGファイルを保存
     *
     * @param file
     * @throws IOException
     */
    private void saveXMPJpegFile(File file) throws IOException {
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

            // SOIの書き込み
            dos.writeChar(SOI);

            for (JpegMarkerSegment jpegMarkerSegment : jpegMarkerSegments) {
                if (jpegMarkerSegment.getMarker() == APP1) {
                    dos.writeChar(jpegMarkerSegment.getMarker());
                    dos.writeChar(jpegMarkerSegment.getLength());
                    dos.write(jpegMarkerSegment.getData(), 0, jpegMarkerSegment.getLength() - 2);
                }
            }

            for (JpegMarkerSegment jpegMarkerSegment : jpegMarkerSegments) {
                if (jpegMarkerSegment.getMarker() != APP1) {
                    dos.writeChar(jpegMarkerSegment.getMarker());
                    dos.writeChar(jpegMarkerSegment.getLength());
                    dos.write(jpegMarkerSegment.getData(), 0, jpegMarkerSegment.getLength() - 2);
                }
            }

            // イメージの書き込み
            dos.write(imageData, 0, imageData.length);

            dos.flush();
            dos.close();
        } catch (IOException e) {
            throw e;
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ex) {
                    Timber.e(ex);
                }
            }
        }

    }

    private boolean isXMP(JpegMarkerSegment jpegMarkerSegment) {

        byte[] xmpSig = XMP_SIGNATURE.getBytes();
        int len = xmpSig.length;
        byte[] data = jpegMarkerSegment.getData();
        byte[] buffer = new byte[len];
        if (data.length < len) {
            return false;
        }
        System.arraycopy(data, 0, buffer, 0, len);

        return Arrays.equals(xmpSig, buffer);
    }

    /**
     * JPEGファイルを1バイトずつセグメント読み込みしマーカーセグメントの配列を作成
     *
     * @param file JPEGのファイルパス
     * @return JPEGファイルのマーカーセグメントの配列
     * @throws IOException
     */
    private List<JpegMarkerSegment> jpegMarkerSegmentRead(File file) throws IOException {
        DataInputStream dis = null;
        List<JpegMarkerSegment> jpegMarkerSegmentList = null;

        try {
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));

            // SOIの検出
            if (dis.readChar() != SOI) {
                throw new InvalidObjectException("SOI not found.");
            }
            jpegMarkerSegmentList = new ArrayList<>();

            // はじめにReader上のカーソルから2byteを読み取り2つ目からセグメントの長さを読み取る
            while (true) {
                try {
                    char marker = dis.readChar();
                    char length = dis.readChar();
                    if (length < 2) {
                        throw new InvalidObjectException("invalid segment length.");
                    }
                    byte[] data = new byte[length];

                    // ここでLengthを読み出しているので読み込み位置は2つ進んでいる
                    // その分を除いて読み込むように、lenngth-2としている
                    dis.read(data, 0, length - 2);

                    JpegMarkerSegment jpegMarkerSegment = new JpegMarkerSegment();
                    jpegMarkerSegment.setMarker(marker);
                    jpegMarkerSegment.setLength(length);
                    jpegMarkerSegment.setData(data);

                    // XMPかどうか
                    if (isXMP(jpegMarkerSegment)) {
                        readXMP(jpegMarkerSegment);
                    } else {
                        jpegMarkerSegmentList.add(jpegMarkerSegment);
                    }
                    // SOSが出てきたら抜ける
                    if (marker == SOS) {
                        break;
                    }
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // SOS以降はイメージ本体がそのまま記録されている
            imageData = new byte[(int) file.length()];
            int total = 0;
            int n;
            while (total < imageData.length && (n = dis.read(imageData, total, imageData.length - total)) > 0) {
                total += n;
            }
            imageData = Arrays.copyOf(imageData, total);

        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            Timber.e(e);
            throw e;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }
        return jpegMarkerSegmentList;
    }

    /**
     * 文字列からXML解析し、必要な情報をxmpのインスタンスに格納します。
     * @param jpegMarkerSegment XMPが格納されたアプリケーションマーカーセグメント
     */
    private void readXMP(JpegMarkerSegment jpegMarkerSegment) {
        StringBuilder xmpString = null;
        try {
            xmpString = new StringBuilder(new String(jpegMarkerSegment.getData(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "failed to encording");
        }

        //解析したい文字列に、余計な文字色をつけないようにsubstringを使って、解析したい箇所だけStringにする

        Document xmpDoc = parseToXML(
                xmpString.substring(xmpString.indexOf("<x:xmpmeta"),
                        xmpString.indexOf("</x:xmpmeta>") + "</x:xmpmeta>".length()));
        // String → Documentへの変換　
        if (xmpDoc == null) {
            return;
        }
        xmp = new Xmp();
        //ここから下で必要な情報を取り出していきます
        NodeList list = xmpDoc.getElementsByTagName("rdf:Description");
        if (list != null) {
            if (list.getLength() == 1) {
                for (int i = 0; i < list.getLength(); i++) {
                    Node head = list.item(i);
                    NodeList tagNodes = head.getChildNodes();
                    for (int j = 0; j < tagNodes.getLength(); j++) {
                        Node tagNode = tagNodes.item(j);
                        setTagValue(tagNode);
                    }
                }
                //仕様では1つになるはずなので
            }
        }
    }

    /**
     * ノードの値を読み取る
     * @param tagNode ノード
     */
    private void setTagValue(Node tagNode) {
        if (tagNode == null || tagNode.getFirstChild() == null) {
            return;
        }
        String tagNodeName = tagNode.getNodeName();

        try {
            if (tagNodeName.equals("GPano:ProjectionType")) {
                xmp.setProjectionType(Xmp.ProjectionType.getFromValue(String.valueOf(tagNode.getFirstChild().getNodeValue())));
            } else if (tagNodeName.equals("GPano:UsePanoramaViewer")) {
                xmp.setUsePanoramaViewer(Boolean.valueOf(tagNode.getFirstChild().getNodeValue()));
            } else if (tagNodeName.equals("GPano:CroppedAreaImageWidthPixels")) {
                String value = tagNode.getFirstChild().getNodeValue();
                if (value != null) {
                    xmp.setImageWidthPixcels(Integer.valueOf(value));
                }
            } else if (tagNodeName.equals("GPano:CroppedAreaImageHeightPixels")) {
                String value = tagNode.getFirstChild().getNodeValue();
                if (value != null) {
                    xmp.setImageHeightPixcels(Integer.valueOf(value));
                }
            } else if (tagNodeName.equals("GPano:FullPanoWidthPixels")) {
                if (tagNode.getFirstChild().getNodeValue() != null) {
                    xmp.setFullWidthPixcels(Integer.valueOf(tagNode.getFirstChild().getNodeValue()));
                }
            } else if (tagNodeName.equals("GPano:FullPanoHeightPixels")) {
                String value = tagNode.getFirstChild().getNodeValue();
                if (value != null) {
                    xmp.setFullHeightPixcels(Integer.valueOf(value));
                }
            } else if (tagNodeName.equals("GPano:CroppedAreaLeftPixels")) {
                String value = tagNode.getFirstChild().getNodeValue();
                if (value != null) {
                    xmp.setCroppedAreaLeftPixels(Integer.valueOf(value));
                }
            } else if (tagNodeName.equals("GPano:CroppedAreaTopPixels")) {
                String value = tagNode.getFirstChild().getNodeValue();
                if (value != null) {
                    xmp.setCroppedAreaTopPixels(Integer.valueOf(value));
                }
            } else if (tagNodeName.equals("GPano:PoseHeadingDegrees")) {
                String value = tagNode.getFirstChild().getNodeValue();
                if (value != null) {
                    xmp.setHeadingDegrees(Double.valueOf(value));
                }
            } else if (tagNodeName.equals("GPano:PosePitchDegrees")) {
                String value = tagNode.getFirstChild().getNodeValue();
                if (value != null) {
                    xmp.setPitchDegrees(Double.valueOf(value));
                }
            } else if (tagNodeName.equals("GPano:PoseRollDegrees")) {
                String value = tagNode.getFirstChild().getNodeValue();
                if (value != null) {
                    xmp.setRollDegrees(Double.valueOf(value));
                }
            } else if (tagNodeName.equals("GPano:InitialViewHeadingDegrees")) {
                String value = tagNode.getFirstChild().getNodeValue();
                if (value != null) {
                    xmp.setInitialHeadingDegrees(Double.valueOf(value));
                }
            } else if (tagNodeName.equals("GPano:InitialViewPitchDegrees")) {
                String value = tagNode.getFirstChild().getNodeValue();
                if (value != null) {
                    xmp.setInitialPitchDegrees(Double.valueOf(value));
                }
            } else if (tagNodeName.equals("GPano:InitialHorizontalFOVDegrees")) {
                String value = tagNode.getFirstChild().getNodeValue();
                if (value != null) {
                    xmp.setInitialFOVDegrees(Double.valueOf(value));
                }
            } else if (tagNodeName.equals("GPano:InitialCameraDolly")) {
                String value = tagNode.getFirstChild().getNodeValue();
                if (value != null) {
                    xmp.setInitialDolly(Double.valueOf(value));
                }
            }
        } catch (NumberFormatException e) {
            Timber.d(e, "failed to parse a numerical value");
        }
    }

    /**
     * XMPを付加してFileへ書き込み
     *
     * @param outputPath
     * @param xmp204
     * @throws IOException
     */
    public void writeXMP(File outputPath, Xmp xmp204) throws IOException {
        createXMPGPanoMetadata(xmp204);
        saveXMPJpegFile(outputPath);
    }

    /**
     * 引数に指定したStringをDocumentに変換
     */
    private Document parseToXML(String xmlStr) {
        if (xmlStr.equals("") || xmlStr == null) {
            return null;
        }
        // String → InputStream変換
        InputSource inputSource = new InputSource(new StringReader(xmlStr));

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // DOCTYPE宣言(外部エンティティ)を禁止する。未対応の環境では無視する
        try {
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            Timber.d(e, "failed to disallow doctype declarations");
        }
        try {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            return dBuilder.parse(inputSource); // InputStream → Document
        } catch (Exception e) {
            Timber.e(e, "failed to parse String to XML");
            return null;
        }
    }

    /**
     * XMPパケットを作成してAPP1マーカーセグメントを作成
     *
     * @throws UnsupportedEncodingException
     */
    private void createXMPGPanoMetadata(Xmp xmp204) throws UnsupportedEncodingException {
        JpegMarkerSegment jpegMarkerSegment = new JpegMarkerSegment();

        String tmpxpacketbegin = new String("<?xpacket begin=\"\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n");
        String tmpxpacketend = new String("\n<?xpacket end=\"w\"?>\n");

        // 塗り絵の作成
        ByteBuffer byteBuffer = ByteBuffer.allocate(SPACE_PADDING);
        for (int i = 0; i < SPACE_PADDING; i += SPACE_LINE_LENGTH) {
            byteBuffer.put(String.format(PADDING_FORMAT, "").getBytes("UTF-8"));
            byteBuffer.put(CODE_LF);
        }

        // マーカーの書き込み
        jpegMarkerSegment.setMarker(APP1);

        byte[] xmpData = new XMPGPanoSirializer().sirialize(xmp204);

        // 書き出し用のByteBufferを作成
        ByteBuffer dom = ByteBuffer.allocate(XMP_SIGNATURE.getBytes().length + tmpxpacketbegin.getBytes().length + xmpData.length);
        dom.put(XMP_SIGNATURE.getBytes());
        dom.put(tmpxpacketbegin.getBytes());
        dom.put(xmpData);

        System.arraycopy(dom.array(), 0, byteBuffer.array(), 0, dom.array().length);

        System.arraycopy(tmpxpacketend.getBytes(), 0, byteBuffer.array(), byteBuffer.array().length - tmpxpacketend.length(), tmpxpacketend.length());

        jpegMarkerSegment.setData(byteBuffer.array());
        jpegMarkerSegment.setLength((char) (byteBuffer.array().length + 2));
        jpegMarkerSegments.add(jpegMarkerSegment);
    }
}
