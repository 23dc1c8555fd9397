/*
 * Holds one order's product, pricing, video and channel details as public mutable fields, all
 * filled by one positional constructor. Being Serializable, an instance can be passed as an Intent
 * or Bundle extra; no serialVersionUID is declared, so adding or removing fields changes the
 * computed one.
 */
package com.dalnorix.kork.pay;

import java.io.Serializable;

public class OrderBean implements Serializable {
    public String videoId;
    public String product_id;
    public String product_name;
    public String product_fee_id;
    public String product_fee_name;
    public String product_price;
    public String rule_id;
    public String rule_name;
    public String product_num;
    public String order_price;
    public String video_id;
    public String video_type;
    public String video_name;
    public String pay_order_id;
    public String nns_channel_id;
    public String nns_partner_id;
    /**
     * These two are the only numeric fields; prices and counts above are kept as strings and are
     * not parsed here.
     */
    public int need_vip_level;
    public int need_purchased_times;
    public String cp_id;
    public String nns_third_part_business_code;
    public String third_platform_buy_address;

    public String product_intro;

    /**
     * Arguments are positional and mostly strings, so swapping two still compiles; product_intro
     * comes after pay_order_id here, not in field order, and videoId and video_id are separate
     * parameters.
     */
    public OrderBean(String videoId, String product_id, String product_name, String product_fee_id, String product_fee_name,
                     String product_price, String rule_id, String rule_name, String product_num, String order_price,
                     String video_id, String video_type, String video_name, String pay_order_id, String product_intro,
                     int need_vip_level, int need_purchased_times,
                     String cp_id,String nns_third_part_business_code,String third_platform_buy_address) {
        this.videoId = videoId;
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_fee_id = product_fee_id;
        this.product_fee_name = product_fee_name;
        this.product_price = product_price;
        this.rule_id = rule_id;
        this.rule_name = rule_name;
        this.product_num = product_num;
        this.order_price = order_price;
        this.video_id = video_id;
        this.video_type = video_type;
        this.video_name = video_name;
        this.pay_order_id = pay_order_id;
        this.product_intro = product_intro;
        this.need_vip_level = need_vip_level;
        this.need_purchased_times = need_purchased_times;
        this.cp_id = cp_id;
        this.nns_third_part_business_code = nns_third_part_business_code;
        this.third_platform_buy_address = third_platform_buy_address;
    }
}
