/*
 * Mapper for BaseMenu that adds two queries returning enabled, non-deleted menus granted through
 * role permissions.
 */
package com.callevex.uframe.web.module.mapper;

import com.callevex.uframe.mybatis.core.UFrameMapper;
import com.callevex.uframe.web.module.entity.BaseMenu;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface BaseMenuMapper extends UFrameMapper<BaseMenu> {

   /**
    * Matches the menu code against perm_code for the given role.
    */
   @Select("select * from base_menu t where t.deleted=0 and t.enabled='Y' and t.code in (select perm_code from base_role_perm where role_id=#{roleId})")
    List<BaseMenu> findMenusByRoleId(@Param("roleId") Long roleId);

   /**
    * Goes from user to roles to perm_id values and matches them against the menu ID rather than
    * the code, so the two queries rely on different permission columns.
    */
   @Select("WITH T AS ( SELECT role_id FROM base_role_user WHERE user_id = #{userId} ),\n" +
           "T1 AS ( SELECT perm_id FROM base_role_perm WHERE role_id IN ( SELECT * FROM T ) ) \n" +
           "SELECT\n" +
           "\t* \n" +
           "FROM\n" +
           "\tbase_menu \n" +
           "WHERE\n" +
           "\tID IN ( SELECT * FROM T1 ) \n" +
           "\tAND deleted = 0 \n" +
           "\tAND enabled = 'Y';")
   List<BaseMenu> findMenusByUserId(@Param("userId") Long userId);
}
