package com.ixtavio.mobad.template.data;

// The card shown with the ad
public class CardData {
}
