/*
 * Runs a daily job at 02:00 that marks users dormant once their last login is older than a
 * configured number of months. The month count comes from the module parameter, and a value of
 * zero or less turns the check off. Users who have never logged in are left alone. Every user is
 * loaded, the expired ones are collected, and they are saved in one batch update.
 */
package com.callevex.uframe.web.base.service;

import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;

import com.callevex.uframe.web.base.entity.BaseUser;
import com.callevex.uframe.web.base.enums.UserStatus;
import com.callevex.uframe.web.common.enums.BaseParamEnum;
import com.callevex.uframe.web.module.UFrameModuleManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统定时任务逻辑
 * </p>
 *
 */
@Service
public class BaseSchedulingService {

    private static final Logger log = LoggerFactory.getLogger(BaseSchedulingService.class);

    /**
     * Spring cron fields are second, minute, hour, day, month and weekday, so this fires at
     * 02:00:00 every day.
     */
    public static final String DEFAULT_TASK_CRON = "0 0 2 * * ?";
    /**
     * Fires at minute 0 of every hour.
     */
    public static final String TEST_TASK_CRON = "0 0 0/1 * * ?";

    @Autowired
    UFrameModuleManager moduleManager;

    @Autowired
    BaseUserService baseUserService;

    /**
     * 系统默认内置定时函数
     */
    @Scheduled(cron = DEFAULT_TASK_CRON)
    public void excBaseTask() {
        log.info("系统内置定时任务开始执行...频率" + "(" + DEFAULT_TASK_CRON + ")");

        // 账号超过多少个月未登录需置为休眠状态
        int accountExpireMonth = NumberUtil.parseInt(moduleManager.getParamStr(BaseParamEnum.ACCOUNT_EXPIRE_MONTH));

        // 如果大于0说明开启了该功能
        if (accountExpireMonth > 0) {
            // Loads every user into memory, so the cost grows with the size of the user table.
            List<BaseUser> list = baseUserService.list();

            List<BaseUser> expireList = new ArrayList<>();
            list.forEach(baseUser -> {
                // A null last-login time means the user never logged in, and such users are never
                // made dormant.
                if (baseUser.getLastLoginTime() != null) {
                    // With a setting of 6 and a last login 7 months ago, the expiry date falls one
                    // month in the past, before now, so the user turns dormant.
                    Date expireDate = DateUtil.offset(baseUser.getLastLoginTime(), DateField.MONTH, accountExpireMonth);
                    if (expireDate.before(new Date())) {
                        baseUser.setUserStatus(UserStatus.DORMANT);
                        expireList.add(baseUser);
                    }
                }
            });
            // Only users that were collected are written back; all other users stay untouched.
            baseUserService.updateBatchById(expireList);
        }
    }

}
