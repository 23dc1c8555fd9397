/*
 * Requests the initial metadata of an instance, and supplies a parser that reshapes the raw reply
 * before Gson reads it. Response.data is a list, so N36RequestParser wraps the reply text as the
 * value of a "data" key, which lets a top-level array fill that list. The reply nests metadata
 * groups, pages, page items and an item action whose arguments are key/value pairs read through
 * findArg. The ACTION_ constants are action names a caller can compare with ItemData.action.
 */
package com.dalnorix.kork.entity;

import android.text.TextUtils;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.kork.request.EncryptGsonParser;
import com.dalnorix.library.encrypt.EncryptManager;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.pinwheel.agility.util.IOUtils;

/**
 * <b>功能：</b>：N行为设备获取初始化数据<br>
 */
public final class N36MetaData extends APIParams<N36MetaData.Response> {

    public static final String ACTION_OPEN_DETAIL_PAGE = "m_open_detail_page";
    public static final String ACTION_OPEN_SPECIAL_PAGE = "m_open_special_page";
    public static final String ACTION_OPEN_ASSET_PAGE = "m_open_asset_page";
    public static final String ACTION_OPEN_OPEN_WEB = "m_open_web";


    private String nns_func = "get_init_meta_data";

    private String nns_instance_id;

    public N36MetaData() {
        setTag(N36MetaData.class.getSimpleName() + "/" + nns_func);
    }

    /**
     * Calls this() first, so the tag is set exactly as in the no-argument constructor before the
     * instance id is stored.
     */
    public N36MetaData(String instance) {
        this();
        nns_instance_id = instance;
    }

    @Override
    public String getApiName() {
        return "n36_a_1";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable {
        public ArrayList<MetaData> data;

        public static class MetaData implements Serializable {
            public String name;
            public String id;
            public ArrayList<PageData> data;
        }

        public static class PageData implements Serializable {
            public String id;
            public int page;
            public ArrayList<PageItem> data;
        }

        public static class PageItem implements Serializable {
            public String name;
            public String img_default;
            public String img_select;
            public String img_focus;
            public String info;
            public int color;
            public ItemData data;
        }

        public static class ItemData implements Serializable {
            public String action;
            /**
             * Private, so callers reach the arguments only through findArg.
             */
            private ArrayList<Arg> arg_list;

            /**
             * Returns the value of the first Arg whose k equals key, in list order, so later
             * duplicates are ignored. An empty or null key, a missing list or no match all give ""
             * rather than null, but a matching Arg whose v is null returns null. For example, with
             * [{k:"id",v:"7"}], findArg("id") gives "7" and findArg("x") gives "".
             */
            public String findArg(String key) {
                if (!TextUtils.isEmpty(key) && arg_list != null) {
                    for (Arg arg : arg_list) {
                        if (key.equals(arg.k)) {
                            return arg.v;
                        }
                    }
                }
                return "";
            }
        }

        public static class Arg implements Serializable {
            public String k;
            public String v;
        }
    }

    public static final class N36RequestParser extends EncryptGsonParser<Response> {

        /**
         * Reads the whole stream into one string and hands it to the string overload, so both
         * entry points apply the same rewriting.
         */
        @Override
        public void parse(InputStream stream) throws Exception {
            String res = IOUtils.stream2String(stream);
            parse(res);
        }

        @Override
        protected void parse(String data) throws Exception {
            // Decoding runs first so the text edits below work on plain JSON rather than on the
            // encoded body.
            if (apiParams != null && apiParams.isEncrypt()) {
                data = EncryptManager.getEncryptor().decode(apiParams.getCodec(), apiParams.getApiName(), data);
            }
            // Wraps the whole reply under a data key. A top-level array then maps onto
            // Response.data, which is a list of MetaData.
            data = "{data:" + data + "}";
            // Arg.v is a String, so a value sent as an array of three empty strings is collapsed
            // first: "v":["","",""] becomes "v":"". Only that exact spelling, with no spaces, is
            // matched.
            data = data.replace("\"v\":[\"\",\"\",\"\"]", "\"v\":\"\"");
            // Removes every U+FEFF byte order mark. After wrapping, a leading mark sits just after
            // the "{data:" prefix rather than at the very start.
            data = data.replace("\ufeff", "");
            // When gson is null the prepared text is discarded and nothing is parsed.
            if (gson != null) {
                gson.parse(data.getBytes());
            }
        }
    }
}
