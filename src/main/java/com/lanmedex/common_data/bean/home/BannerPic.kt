package com.lanmedex.common_data.bean.home

/**
 * 首页小编图片
 */
data class BannerPic(
    var id: String,           //配置ID
    var name: String,         //图片名称
    var type: String,         //图片模块
    var imgPath: String,      //图片地址外链
    var ossType: String,
    var url: String,          //链接
    var publishTime: String,  //发布时间
    var recycleTime: String,  //过期时间
    var adminId: String,      //管理员id
    var showFlag: String,     //是否显示
    var sort: String,         //次序
    var createTime: String,   //创建时间
    var updateTime: String,   //更新时间
    var remark: String,       //备注
    var tenantId: String,     //租户Id
    var content: String,      //内容描述
)
