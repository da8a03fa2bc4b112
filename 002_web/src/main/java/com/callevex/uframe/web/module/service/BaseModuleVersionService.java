package com.callevex.uframe.web.module.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.web.module.entity.BaseModuleVersion;
import com.callevex.uframe.web.module.mapper.BaseModuleVersionMapper;

import org.springframework.stereotype.Service;

/**
 * 系统模块版本服务
 */
@Service
public class BaseModuleVersionService extends ServiceImpl<BaseModuleVersionMapper, BaseModuleVersion> {

}
