package com.galvitro.thetalibrary.http.entity;

import java.util.Arrays;
import java.util.List;

/**
 * WWW-Authenticateのエンティティを定義しています。
 */
public class WWWAuthenticate {
    private String method;
    private String realm;
    private String qop;
    private String nonce;
    private String algorithm;

    private List<String> paramList;

    /**
     * コンストラクタ
     * @param header WWW-Authenticate ヘッダ
     */
    public WWWAuthenticate(String header) {
        // The header is split on commas. Each piece is matched by substring in this order, so a
        // piece containing both "qop" and "nonce" is stored only as qop.
        paramList = Arrays.asList(header.split(","));

        for (String param : paramList) {
            if (param.contains("qop")) {
                qop = parse(param);
            } else if (param.contains("nonce")) {
                nonce = parse(param);
            } else if (param.contains("algorithm")) {
                algorithm = parse(param);
            } else if (param.contains("realm")) {
                // A realm piece such as Digest realm="x" is split on '='. The left side, split on
                // spaces, gives the scheme, and the right side, with quotes removed, gives the
                // realm.
                String[] params = param.split("=");
                for (String params_sub : params) {
                    if (params_sub.contains("realm")) {
                        String[] method_split = params_sub.split(" ");
                        for (String method_str : method_split) {
                            // Every token other than "realm" overwrites method, so the last such
                            // token wins.
                            if (!method_str.equals("realm")) {
                                method = method_str;
                            }
                        }

                    } else {
                        realm = params_sub.replace("\"", "");
                    }
                }
            }
        }
    }

    /**
     * パラメータをパースします。
     * @param strParam パースするパラメータ
     * @return パース結果
     */
    private String parse(String strParam) {
        // This keeps all of the text after the first '=', with quotes removed. A piece
        // with no '=' throws ArrayIndexOutOfBoundsException.
        return strParam.split("=", 2)[1].replace("\"", "");
    }

    /**
     * パラメータのリストを取得します。
     * @return パラメータのリスト
     */
    public List<String> getParamList() {
        return paramList;
    }


    /**
     * 認証方式を取得します。
     * @return 認証方式
     */
    public String getMethod() {
        return method;
    }


    /**
     * Realmを取得します。
     * @return Realm
     */
    public String getRealm() {
        return realm;
    }


    /**
     * QOPを取得します。
     * @return QOP
     */
    public String getQop() {
        return qop;
    }


    /**
     * Nonceを取得します。
     * @return Nonce
     */
    public String getNonce() {
        return nonce;
    }


    /**
     * アルゴリズムを取得します。
     * @return アルゴリズム
     */
    public String getAlgorithm() {
        return algorithm;
    }
}
