/*
 * MyBatis-Plus mapper for Customer, and @DataScope puts its selects under the caller's visibility
 * filter.
 */
package com.crm.example;

import com.crm.base.annotation.DataScope;
import com.crm.base.mapper.CrmBaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
@DataScope
public interface CustomerMapper extends CrmBaseMapper<Customer> {
}
