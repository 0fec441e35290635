package com.lorretia.entities;

/*
 *This class wraps the response received for a sent exception log.
*/
public class ExceptionLogResponse  extends BaseEntity {

}
