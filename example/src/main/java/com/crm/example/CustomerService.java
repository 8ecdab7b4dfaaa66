/*
 * All of this service's behaviour comes from BaseServiceImpl over CustomerMapper.
 */
package com.crm.example;

import com.crm.base.service.impl.BaseServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class CustomerService extends BaseServiceImpl<CustomerMapper, Customer> {
}
