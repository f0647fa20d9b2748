package com.tt.love_agriculture.json;

/**
 * 注释： 更新用户信息的本地数据解析
 */
public class UpdateUserInfoJson {
        /**
         * Local copy of editable profile fields, all kept as strings.
         */
        public String headpic; //头像
        public String sex;  //性别
        public String birth; //出生日期
        public String username;  //用户姓名
}
