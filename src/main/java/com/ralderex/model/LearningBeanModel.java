/*
 * Serializable vocabulary entry: an id, an English word with its Chinese meaning and symbol, three
 * ref/fn string pairs for thumb, org and sound, and a choice flag. The fields are public and also
 * have getters and setters. An entry is made either with the empty constructor followed by
 * setters, or through the nested Builder, whose chained setters fill its own fields and whose
 * build() copies them into a new model.
 */
package com.ralderex.model;

import java.io.Serializable;

public class LearningBeanModel implements Serializable {

	/**
	 * choice defaults to false, id to 0 and every String field to null when left unset.
	 */
	public boolean choice;
	public int id;
	public String engWord;
	public String chsMeans;
	public String symbol;
	public String thumb_ref;
	public String thumb_fn;
	public String org_ref;
	public String org_fn;
	public String sound_ref;
	public String sound_fn;

	public boolean isChoice() {
		return choice;
	}

	public void setChoice(boolean choice) {
		this.choice = choice;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEngWord() {
		return engWord;
	}

	public void setEngWord(String engWord) {
		this.engWord = engWord;
	}

	public String getChsMeans() {
		return chsMeans;
	}

	public void setChsMeans(String chsMeans) {
		this.chsMeans = chsMeans;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getThumb_ref() {
		return thumb_ref;
	}

	public void setThumb_ref(String thumb_ref) {
		this.thumb_ref = thumb_ref;
	}

	public String getThumb_fn() {
		return thumb_fn;
	}

	public void setThumb_fn(String thumb_fn) {
		this.thumb_fn = thumb_fn;
	}

	public String getOrg_ref() {
		return org_ref;
	}

	public void setOrg_ref(String org_ref) {
		this.org_ref = org_ref;
	}

	public String getOrg_fn() {
		return org_fn;
	}

	public void setOrg_fn(String org_fn) {
		this.org_fn = org_fn;
	}

	public String getSound_ref() {
		return sound_ref;
	}

	public void setSound_ref(String sound_ref) {
		this.sound_ref = sound_ref;
	}

	public String getSound_fn() {
		return sound_fn;
	}

	public void setSound_fn(String sound_fn) {
		this.sound_fn = sound_fn;
	}

	/**
	 * Leaves every field at its Java default, for callers that fill the entry through setters
	 * afterwards.
	 */
	public LearningBeanModel() {
		super();
	}

	/**
	 * Copies each of the builder's eleven fields into this instance. Primitives are copied by
	 * value and the strings are immutable references, so changing the builder's fields afterwards
	 * does not change this model.
	 */
	public LearningBeanModel(Builder builder) {
		super();
		this.choice = builder.choice;
		this.id = builder.id;
		this.engWord = builder.engWord;
		this.chsMeans = builder.chsMeans;
		this.symbol = builder.symbol;
		this.thumb_ref = builder.thumb_ref;
		this.thumb_fn = builder.thumb_fn;
		this.org_ref = builder.org_ref;
		this.org_fn = builder.org_fn;
		this.sound_ref = builder.sound_ref;
		this.sound_fn = builder.sound_fn;
	}

	/**
	 * The label reads LearningBean rather than the class name, and every field is printed.
	 */
	@Override
	public String toString() {
		return "LearningBean [choice=" + choice + ", id=" + id + ", engWord="
				+ engWord + ", chsMeans=" + chsMeans + ", symbol=" + symbol
				+ ", thumb_ref=" + thumb_ref + ", thumb_fn=" + thumb_fn
				+ ", org_ref=" + org_ref + ", org_fn=" + org_fn
				+ ", sound_ref=" + sound_ref + ", sound_fn=" + sound_fn + "]";
	}

	/**
	 * Mutable staging area whose setters return this so calls can chain, e.g. new
	 * Builder().setId(3).setEngWord(w).build().
	 */
	public static class Builder {
		public boolean choice;
		public int id;
		public String engWord;
		public String chsMeans;
		public String symbol;
		public String thumb_ref;
		public String thumb_fn;
		public String org_ref;
		public String org_fn;
		public String sound_ref;
		public String sound_fn;

		/**
		 * Each call makes a fresh model from the builder's current values, so one builder can
		 * produce several entries that differ only in what was changed between calls.
		 */
		public LearningBeanModel build() {
			return new LearningBeanModel(this);
		}

		public Builder setChoice(boolean choice) {
			this.choice = choice;
			return this;
		}

		public Builder setId(int id) {
			this.id = id;
			return this;
		}

		public Builder setEngWord(String engWord) {
			this.engWord = engWord;
			return this;
		}

		public Builder setChsMeans(String chsMeans) {
			this.chsMeans = chsMeans;
			return this;
		}

		public Builder setSymbol(String symbol) {
			this.symbol = symbol;
			return this;
		}

		public Builder setThumb_ref(String thumb_ref) {
			this.thumb_ref = thumb_ref;
			return this;
		}

		public Builder setThumb_fn(String thumb_fn) {
			this.thumb_fn = thumb_fn;
			return this;
		}

		public Builder setOrg_ref(String org_ref) {
			this.org_ref = org_ref;
			return this;
		}

		public Builder setOrg_fn(String org_fn) {
			this.org_fn = org_fn;
			return this;
		}

		public Builder setSound_ref(String sound_ref) {
			this.sound_ref = sound_ref;
			return this;
		}

		public Builder setSound_fn(String sound_fn) {
			this.sound_fn = sound_fn;
			return this;
		}

	}
}
