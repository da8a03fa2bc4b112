/*
 * Applies bulk parameter edits, given as a key-to-value map, onto existing system parameters held
 * by BaseParamService.
 */
package com.callevex.uframe.web.module.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.web.module.entity.BaseModule;
import com.callevex.uframe.web.module.entity.BaseParam;
import com.callevex.uframe.web.module.mapper.BaseModuleMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 基础模块服务类
 */
@Service
public class BaseModuleService extends ServiceImpl<BaseModuleMapper, BaseModule> {

    @Autowired
    private BaseParamService paramService;

    /**
     * 批量更新参数值，只保存值有变化的已有参数
     */
    public void saveParams(Map<String, Object> params) {
        // Loads all parameters once and matches each key to a parameter code in memory, ignoring
        // keys with no match. Values are compared as strings, so 10 against a stored "10" makes no
        // update. Changed rows go out in one batch save, which is skipped when nothing changed.
        List<BaseParam> dbParams = paramService.list();
        List<BaseParam> updateList = new ArrayList<>();

        for (String key : params.keySet()) {
            String value = params.get(key).toString();
            BaseParam exist = CollUtil.findOne(dbParams, param -> param.getCode().equals(key));
            if (exist != null && !StrUtil.equals(exist.getValue(), value)) {
                exist.setValue(value);
                updateList.add(exist);
            }
        }
        if (updateList.size() > 0) {
            paramService.saveOrUpdateBatch(updateList);
        }
    }

}
