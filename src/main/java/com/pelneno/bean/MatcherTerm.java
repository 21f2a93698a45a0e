/*
 * Holds one set of match criteria as a plain serializable bean. Age and stature are stored as
 * separate start and end ints. Education and workmoney each have an id plus a separate option
 * string. Homeplace and inhabit ids, a user id and add and update times kept as strings sit
 * alongside them. Every setter stores its value unchanged and every getter returns it as stored.
 */
package com.pelneno.bean;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance travel in a Bundle or Intent extra via
 * putSerializable; every field here is a primitive or a String, so the whole object serializes.
 */
public class MatcherTerm implements Serializable{
	   private String addTime;
       private int educationId;
       private String educationOpt;
       /**
        * endAge and startAge, like the stature pair, are stored exactly as set; nothing here keeps
        * start at or below end, so a range such as 30 to 25 is accepted.
        */
       private int endAge;
       private int endStature;
       private int homeplaceId;
       private long id;
       private int inhabitId;
       private int startAge;
       private int startStature;
       private String updateTime;
       private long userId;
       private int workmoneyId;
       private String workmoneyOpt;
       /**
        * demand starts at 0 explicitly, the same as the int default, so a fresh instance reports 0
        * until setDemand is called.
        */
       private int demand = 0;
       public int getDemand() {
		  return demand;
		}
		public void setDemand(int demand) {
			this.demand = demand;
		}
		public String getAddTime()
       {
    	   return this.addTime;
       }
       public void setAddTime(String addTime){
    	   this.addTime = addTime;
       }
       public int getEducationId(){
    	   return this.educationId;
       }
       public void setEducationId(int educationId){
    	   this.educationId = educationId;
       }
       /**
        * educationOpt is independent of educationId, and workmoneyOpt of workmoneyId; setting one
        * never updates the other.
        */
       public String getEducationOpt(){
    	   return this.educationOpt;
       }
       public void setEducationOpt(String educationOpt){
    	   this.educationOpt = educationOpt;
       }
       public int getEndAge(){
    	   return this.endAge;
       }
       public void setEndAge(int endAge){
    	   this.endAge = endAge;
       }
       public int getEndStature(){
    	   return this.endStature;
       }
       public void setEndStature(int endStature){
    	   this.endStature = endStature;
       }
       public int getHomeplaceId(){
    	   return this.homeplaceId;
       }
       public void setHomeplaceId(int homeplaceId){
    	   this.homeplaceId = homeplaceId;
       }
       public long getId(){
    	   return this.id;
       }
       public void setId(long id){
    	   this.id = id;
       }
       public int getInhabitId(){
    	   return this.inhabitId;
       }
       public void setInhabitId(int inhabitId){
    	   this.inhabitId = inhabitId;
       }
       public int getStartAge(){
    	   return this.startAge;
       }
       public void setStartAge(int startAge){
    	   this.startAge = startAge;
       }
       public int getStartStature(){
    	   return this.startStature;
       }
       public void setStartStature(int startStature){
    	   this.startStature = startStature;
       }
       public String getUpdateTime(){
    	   return this.updateTime;
       }
       public void setUpdateTime(String updateTime){
    	   this.updateTime = updateTime;
       }
       public long getUserId(){
    	   return this.userId;
       }
       public void setUserId(long userId){
    	   this.userId = userId;
       }
       public int getWorkmoneyId(){
    	   return this.workmoneyId;
       }
       public void setWorkmoneyId(int workmoneyId){
    	   this.workmoneyId = workmoneyId;
       }
       public String getWorkmoneyOpt(){
    	   return this.workmoneyOpt;
       }
       public void setWorkmoneyOpt(String workmoneyOpt){
    	   this.workmoneyOpt = workmoneyOpt;
       }
}
