package com.example.marketboard.client.screen;

/** Marks the mod's board screens. */
public interface IMarketBoardScreen {
}
